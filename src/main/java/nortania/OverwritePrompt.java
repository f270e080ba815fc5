/*
 * Base for dialogs that ask whether to overwrite a file or whether to skip an item. Static helpers
 * turn paths and exceptions into dialog text, confirmOverwrite asks for confirmation with a
 * description of both files, and askSkip offers to skip with an option to skip every later case
 * that shares the same key. The remembered keys live in this instance, so a Skip All answer lasts
 * exactly as long as the prompt object.
 */
package nortania;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.text.DateFormat;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OverwritePrompt {
    /**
     * Keys answered with Skip All; nothing here removes them.
     */
    private final Set rememberedKeys;
    private final DateFormat dateFormat;
    protected final String title;
    protected final DialogOptions dialogOptions;

    public static String getErrorMessage(Exception e) {
        StringBuilder builder = new StringBuilder();
        appendErrorDetails(e, builder);
        return builder.toString();
    }

    protected static void appendErrorDetails(Exception e, StringBuilder builder) {
        // The access-denied message is shown quoted as the location, with its spaces made
        // non-breaking like paths.
        if (e instanceof AccessDeniedException) {
            builder.append("Access denied at '");
            builder.append(e.getMessage()
               .replace(' ', '\u00a0'));
            builder.append("'.");
        } else if (e instanceof FileAlreadyExistsException) {
            builder.append("File already exists.");
        } else {
            builder.append("Details: ");
            // Any other exception falls back to its localized message; a null message would append
            // the text null.
            builder.append(e.getLocalizedMessage());
        }
    }

    public static String getFileNameText(Path path) {
        return getPathText(path.getFileName());
    }

    public static String getPathText(Path path) {
        // Spaces become no-break spaces so the dialog does not wrap a path in the middle.
        return path.toString()
           .replace(' ', '\u00a0');
    }

    protected OverwritePrompt(@NotNull String title, @NotNull Settings settings, @NotNull DialogOptions dialogOptions) {
        rememberedKeys = new HashSet<>();
        this.title = title;
        this.dialogOptions = dialogOptions;
        // The date format is obtained once here and used for every timestamp in describeOverwrite.
        dateFormat = settings.getDateFormat();
    }

    /**
     * target is the file being replaced by source. The question names only the target's file
     * name.
     */
    public boolean confirmOverwrite(@NotNull Path source, @NotNull Path target) {
        return ApplicationImages.confirm(MessageDialog.WARNING, title, getOverwriteQuestion(target), describeOverwrite(source, target), "Overwrite", true, dialogOptions);
    }

    /**
     * An answer of -1 refuses. An answer of 1 (Skip All) skips and remembers the key. Any other
     * answer skips this time only.
     */
    protected boolean askSkip(String key, String text, String detail) {
        // A remembered key skips at once, with no dialog.
        if (isRemembered(key)) {
            return true;
        }
        int answer = new OverwriteDialog(this, text, detail).showDialog();
        if (answer == -1) {
            return false;
        }
        if (answer == 1) {
            rememberAnswer(key);
        }
        return true;
    }

    protected void rememberAnswer(String key) {
        rememberedKeys.add(key);
    }

    protected boolean isRemembered(String key) {
        return rememberedKeys.contains(key);
    }

    protected String getOverwriteQuestion(Path path) {
        return "Should the file '" + getPathText(path.getFileName()) + "' be overwritten?";
    }

    protected String describeOverwrite(@Nullable Path source, @NotNull Path target) {
        StringBuilder builder = new StringBuilder();
        builder.append("Trying to overwrite\n\n");
        builder.append(getPathText(target));
        builder.append("\n  ");
        // A missing or unreadable target still yields a description; only the timestamp is
        // replaced by a note.
        try {
            FileTime lastModifiedTime = Files.getLastModifiedTime(target);
            builder.append("last modified on ");
            builder.append(dateFormat.format(Long.valueOf(lastModifiedTime.toMillis())));
        } catch (IOException e) {
            builder.append("(last modified time not detectable)");
        }
        // With a null source only the target is described. Example: target C:\a b.txt with a null
        // source gives the header, that path and its timestamp line, and no with section.
        if (source != null) {
            builder.append("\n\nwith\n\n");
            builder.append(getPathText(source));
            // Only an absolute source gets a timestamp line; a relative source shows just its
            // path.
            if (source.isAbsolute()) {
                builder.append("\n  ");
                try {
                    FileTime lastModifiedTime = Files.getLastModifiedTime(source);
                    builder.append("last modified on ");
                    builder.append(dateFormat.format(Long.valueOf(lastModifiedTime.toMillis())));
                } catch (IOException e) {
                    builder.append("(last modified time not detectable)");
                }
            }
        }
        return builder.toString();
    }
}
