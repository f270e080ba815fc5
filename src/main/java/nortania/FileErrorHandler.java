/*
 * Shows the dialogs that copy, move, delete and unpack runs need when they meet an existing target
 * or an I/O error, and turns the user's button choice into a boolean or an ErrorChoice. Each
 * dialog pairs a one-line message with a detail text that holds the paths and the error details.
 * Two kinds of memory spare the user repeated prompts. rememberedResult keeps an 'all' answer to
 * overwrite conflicts for the life of this instance. rememberAnswer and isRemembered keep Skip All
 * answers per key in the error dialogs.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileErrorHandler extends OverwritePrompt implements CopyListener, FailureHandler {
    /**
     * Null until the user picks Overwrite All, which stores OK, or Skip All, which stores SKIP;
     * after that resolveTarget returns it without a dialog.
     */
    private ErrorChoice rememberedResult;

    public FileErrorHandler(String title, Settings config, DialogOptions options) {
        super(title, config, options);
    }

    /**
     * Yes/no overwrite question with an Overwrite button; returns the answer from
     * ApplicationImages.ask.
     */
    @Override
    public boolean acceptFile(Path file) {
        return ApplicationImages.ask(title,
                getOverwriteQuestion(file),
                describeOverwrite(null, file), "Overwrite", true, dialogOptions);
    }

    /**
     * Asked when deleting the old file before an overwrite fails; Retry is the offered button, and
     * the boolean is the user's answer.
     */
    @Override
    public boolean continueAfterError(Path file, IOException e) {
        StringBuilder b = new StringBuilder();
        b.append("Deleting the file\n\n").append(getPathText(file)).append("\n\n").append("failed with this error:\n");
        appendErrorDetails(e, b);
        return ApplicationImages.ask(title, "Overwriting the file '" + getFileNameText(file) + "' failed.",
                b.toString(), "Retry", false, dialogOptions);
    }

    /**
     * Decides one overwrite conflict, first from rememberedResult and otherwise from a four-button
     * dialog. For example, after Skip All every later call returns SKIP with no dialog.
     */
    @Override
    @NotNull
    public ErrorChoice resolveTarget(@Nullable Path current, @NotNull Path target) {
        if (target == null) {
            reportNull(0);
        }

        if (rememberedResult != null) {
            ErrorChoice errorChoice = rememberedResult;
            if (errorChoice == null) {
                reportNull(1);
            }

            return errorChoice;
        } else {
            // button index: 0 Overwrite, 1 Overwrite All, 2 Skip, 3 Skip All; -1 aborts
            int result = (new OverwriteChoiceTask(this, target, current)).choose();
            // Only indices 1 and 3 set rememberedResult, so an abort or a single Overwrite or Skip
            // is asked again at the next conflict. Any index outside -1 to 3 throws
            // InternalException.
            switch (result) {
                case -1:
                    ErrorChoice choice = ErrorChoice.ABORT;
                    if (choice == null) {
                        reportNull(2);
                    }

                    return choice;
                case 0:
                    break;
                case 1:
                    rememberedResult = ErrorChoice.OK;
                    break;
                case 2:
                case 3:
                    if (result == 3) {
                        rememberedResult = ErrorChoice.SKIP;
                    }

                    choice = ErrorChoice.SKIP;
                    if (choice == null) {
                        reportNull(4);
                    }

                    return choice;
                default:
                    throw new InternalException("Unsupported value " + result);
            }

            ErrorChoice choice = ErrorChoice.OK;
            if (choice == null) {
                reportNull(3);
            }

            return choice;
        }
    }


    /**
     * Asked when creating a target directory fails; returns askSkip's answer under the key
     * failedToCreateDir.
     */
    @Override
    public boolean skipOnError(@NotNull Path directory, @NotNull IOException e) {
        if (directory == null) {
            reportNull(5);
        }

        if (e == null) {
            reportNull(6);
        }

        StringBuilder b = new StringBuilder();
        b.append("Creating the directory\n\n").append(getPathText(directory)).append("\n\n").append("failed with this error:\n");
        appendErrorDetails(e, b);
        return this.askSkip("failedToCreateDir", "Creating the directory '" + getFileNameText(directory) + "' failed.", b.toString());
    }

    /**
     * source may be null, and the detail text then names only the target, as 'Creating', the
     * target path, and 'failed with this error:'.
     */
    @Override
    public boolean ignoreCopyError(@Nullable Path source, @NotNull Path target, @NotNull IOException e) {
        if (target == null) {
            reportNull(7);
        }

        if (e == null) {
            reportNull(8);
        }

        StringBuilder b = new StringBuilder();
        b.append("Creating\n\n");
        if (source != null) {
            b.append(getPathText(source)).append("\n\nto\n\n");
        }

        b.append(getPathText(target)).append("\n\n").append("failed with this error:\n");
        appendErrorDetails(e, b);
        return this.askSkip("failedToCopyFile", "Creating the file '" + getFileNameText(target) + "' failed.", b.toString());
    }

    /**
     * Worded as a move failure and uses single line breaks, unlike the copy texts; returns
     * askSkip's answer under failedToMove.
     */
    @Override
    public boolean onCopyFailure(@NotNull Path source, @NotNull Path target, @NotNull IOException e) {
        if (source == null) {
            reportNull(9);
        }

        if (target == null) {
            reportNull(10);
        }

        if (e == null) {
            reportNull(11);
        }

        StringBuilder b = new StringBuilder();
        b.append("Moving\n").append(getPathText(source)).append("\nto\n").append(getPathText(target)).append("\nfailed with this error:\n");
        appendErrorDetails(e, b);
        return this.askSkip("failedToMove", "Moving the file '" + getFileNameText(source) + "' failed.", b.toString());
    }

    /**
     * Used when removing the old file before an overwrite fails. It always allows skipping, so a
     * remembered Skip All under failedToOverwriteFile returns SKIP without a dialog.
     */
    @Override
    @NotNull
    public ErrorChoice handleFailure(@NotNull Path file, @NotNull IOException e) {
        if (file == null) {
            reportNull(12);
        }

        if (e == null) {
            reportNull(13);
        }

        StringBuilder buffer = new StringBuilder();
        buffer.append("Deleting the file\n\n").append(getPathText(file));
        buffer.append("\n\nbefore the copy operation failed with this error:\n");
        appendErrorDetails(e, buffer);
        ErrorChoice result = showRetryDialog("failedToOverwriteFile", "Overwriting the file '" + getFileNameText(file) + "' failed.", buffer.toString());
        if (result == null) {
            reportNull(14);
        }

        return result;
    }

    /**
     * The key and the wording depend on directory, so files and directories remember Skip All
     * separately. With skipAllowed false, only Retry is offered.
     */
    @Override
    public ErrorChoice resolveFailure(@NotNull Path file, boolean directory, boolean skipAllowed, @NotNull IOException e) {
        if (file == null) {
            reportNull(15);
        }

        if (e == null) {
            reportNull(16);
        }

        StringBuilder b = new StringBuilder();
        b.append("Deleting the ").append(directory ? "directory" : "file");
        b.append("\n\n").append(getPathText(file)).append("\n\n");
        b.append("failed with this error:\n");
        appendErrorDetails(e, b);
        return showErrorChoice(directory ? "failedToDeleteDir" : "failedToDeleteFile",
                "Deleting the " + (directory ? "directory" : "file") + " '" + getFileNameText(file) + "' failed.",
                b.toString(), skipAllowed);
    }

    /**
     * Asked when reading a source file fails; returns askSkip's answer under failedToRead.
     */
    @Override
    public boolean onReadFailed(@NotNull Path file, @NotNull Exception e) {
        if (file == null) {
            reportNull(17);
        }

        if (e == null) {
            reportNull(18);
        }

        StringBuilder b = new StringBuilder();
        b.append("Reading\n").append(getPathText(file)).append("\nfailed with this error:\n");
        appendErrorDetails(e, b);
        return this.askSkip("failedToRead", "Reading the file '" + getFileNameText(file) + "' failed.", b.toString());
    }

    /**
     * Information only: it returns no choice, and the caller decides how to continue.
     */
    public void showCopyError(@NotNull Path origin, @NotNull Path target, IOException e) {
        if (origin == null) {
            reportNull(19);
        }

        if (target == null) {
            reportNull(20);
        }
        StringBuilder b = new StringBuilder();
        b.append("Copying\n\n").append(getPathText(origin));
        b.append("\n\nto\n\n").append(getPathText(target));
        b.append("\n\n").append("failed with this error:\n");
        appendErrorDetails(e, b);
        ApplicationImages.showMessage(title, "Copying the file '" + getFileNameText(origin) + "' failed.", b.toString(), false, dialogOptions);
    }

    public void showMoveError(@NotNull Path origin, @NotNull Path target, IOException e) {
        if (origin == null) {
            reportNull(21);
        }

        if (target == null) {
            reportNull(22);
        }

        StringBuilder b = new StringBuilder();
        b.append("Moving\n\n").append(getPathText(origin));
        b.append("\n\nto\n\n").append(getPathText(target));
        b.append("\n\n").append("failed with this error:\n");
        appendErrorDetails(e, b);
        ApplicationImages.showMessage(title, "Moving the file '" + getFileNameText(origin) + "' failed.", b.toString(), false, dialogOptions);
    }

    /**
     * Retry dialog that always allows skipping.
     */
    private ErrorChoice showRetryDialog(String settingName, String message, String details) {
        return showErrorChoice(settingName, message, details, true);
    }

    /**
     * With skipping allowed, a remembered key returns SKIP at once. Without skipping, any index
     * but -1 is OK, since only Retry exists. With skipping, 0 gives OK, 1 gives SKIP, and 2 gives
     * SKIP and remembers the key. For example, Skip All on failedToDeleteFile makes the next
     * file-delete failure skip silently.
     */
    private ErrorChoice showErrorChoice(String key, String message, String details, boolean skipAllowed) {
        if (skipAllowed) {
            if (isRemembered(key)) {
                return ErrorChoice.SKIP;
            }
        }


        // button index: 0 Retry, 1 Skip, 2 Skip All; -1 aborts
        int result = (new RetryChoiceTask(this, skipAllowed, message, details)).choose();
        if (result == -1) {
            return ErrorChoice.ABORT;
        } else {
            if (!skipAllowed) {
                return ErrorChoice.OK;
            } else {
                if (result == 2) {
                    rememberAnswer(key);
                }

                return result == 0 ? ErrorChoice.OK : ErrorChoice.SKIP;
            }
        }
    }

    /**
     * Indices 1 to 4 and 14 mark a null return and throw IllegalStateException. Every other index
     * marks a null argument and throws IllegalArgumentException naming the parameter position. For
     * example, index 16 gives 'Argument 3 ...' and index 8 gives 'Argument 2 ...'.
     */
    private static void reportNull(int index) {
        String format;
        boolean returnValue = false;
        switch (index) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 14:
                returnValue = true;
                format = "@NotNull method must not return null";
                break;
            default:
                format = "Argument %s for @NotNull parameter must not be null";
        }

        Object[] args = new Object[returnValue ? 0 : 1];
        switch (index) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 14:
                break;
            case 5:
            case 9:
            case 12:
            case 15:
            case 17:
            case 19:
            case 21:
                args[0] = "0";
                break;
            case 8:
            case 11:
                args[0] = "2";
                break;
            case 16:
                args[0] = "3";
                break;
            default:
                args[0] = "1";
        }

        String message = String.format(format, args);
        RuntimeException exception;
        switch (index) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 14:
                exception = new IllegalStateException(message);
                break;
            default:
                exception = new IllegalArgumentException(message);
        }

        throw exception;
    }
}
