/*
 * Starts a copy of the current selection by opening a prompt and attaching the task that runs when
 * the prompt is confirmed. A single file gets a name prompt backed by CopyFileTask. A single
 * directory or several entries get a path prompt backed by CopyDirectoryTask. An archive root with
 * no source directory gets an unpack prompt backed by UnpackTask. The tasks reach back into this
 * action for the host queue and the file operations, and use the static logger and
 * nameForMissingTarget helper.
 */
package nortania;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CopyAction extends BaseAction {
    /**
     * Shared with CopyRunnable and UnpackTask, which log their own progress and failures through
     * it.
     */
    final static NamedLogger LOG = LoggerRegistry.getLogger("copy");

    /**
     * Queue that the prompt tasks submit their background jobs to; it also supplies the dialog
     * options for every prompt and error dialog.
     */
    final TaskQueue host;
    /**
     * Handed to every copy or unpack job; the completion callbacks those jobs return call release
     * on it.
     */
    final FileOperations fileSystem;
    private final Settings config;

    /**
     * Returns the first entry only when the selection holds exactly one element and that element
     * is a file; for example, one directory or two files give null.
     */
    @Nullable
    public static EntryInfo getSingleFile(Set<EntryInfo> selection) {
        EntryInfo single = CollectionHelper.first(selection);
        if (single != null && (!single.isFile() || selection.size() != 1)) {
            single = null;
        }
        return single;
    }

    /**
     * When the target path does not exist yet, gives the first selected element's file name as a
     * bundle path, read with the element as a Path; an existing target or no first element gives
     * null.
     */
    @Nullable
    public static AppBundlePath nameForMissingTarget(Set selection, Path target) {
        Path source = (Path) CollectionHelper.first(selection);
        if (source != null && !Files.exists(target)) {
            return AppBundlePath.of(source.getFileName().toString());
        } else {
            return null;
        }
    }

    /**
     * init runs last, after host and the file operations are assigned.
     */
    public CopyAction(ActionContext context, TaskQueue host, AppContext app) {
        super(context);
        this.host = host;
        fileSystem = app.getFileOperations();
        config = app.getListenerHub();
        init();
    }

    @Override
    protected boolean canExecute(@NotNull ActionContext context) {
        if (context == null) {
            throwNullArgument(0);
        }

        // Copy is enabled only with at least one counted entry and a known target directory;
        // execute still checks the target for null because it reads it again.
        return super.canExecute(context) && context.getCount() > 0 && context.getTargetDirectory() != null;
    }

    /**
     * Does nothing for an empty selection or a missing target; otherwise it builds one prompt and
     * leaves the work to the task set as its OK action.
     */
    protected void execute(@NotNull ActionContext context) {
        if (context == null) {
            throwNullArgument(1);
        }

        Set<EntryInfo> files = context.getSelection();
        if (!files.isEmpty()) {
            Progress progress = context.getProgress();
            FileRoot source = context.getRoot();
            Directory targetFolder = context.getTargetDirectory();
            if (targetFolder != null) {
                EntryInfo singleFile = getSingleFile(files);
                Directory copiedDir = context.getSourceDirectory();
                // One handler is made for each execute call, so an Overwrite All or Skip All
                // answer it remembers holds only for this run.
                FileErrorHandler errorListener = new FileErrorHandler("Copy", config, host.getDialogOptions());
                PathPromptDialog dialog;
                Path initialPath;
                // A single selected file gets a name prompt. It starts from the entry resolved
                // against the source directory when there is one, else from the entry's relative
                // path.
                if (singleFile != null) {
                    initialPath = copiedDir != null ? copiedDir.resolvePath(singleFile) : singleFile.getRelativePath();
                    NamePromptDialog nameDialog = new NamePromptDialog(initialPath, targetFolder.resolvePath(singleFile), "Copy",
                            "Copy file", "Select the target file name or directory.", "Copy", host.getDialogOptions());
                    nameDialog.setOkAction(new CopyFileTask(this, nameDialog, initialPath, source, singleFile, progress, errorListener));
                } else {
                    // Without a source directory, only an archive root can be handled, by
                    // unpacking; for any other root nothing is prompted.
                    if (copiedDir == null) {
                        if (source instanceof AbstractArchiveFileSystem) {
                            AbstractArchiveFileSystem archive = (AbstractArchiveFileSystem) source;
                            String sourceText = files.size() == 1 ? "Unpacking directory '" + files.iterator().next().getName() + "'" : "Unpack " + files.size() + " items";
                            // The unpack prompt starts at the folder that contains the archive
                            // file.
                            initialPath = archive.getArchivePath().getParent();
                            dialog = new PathPromptDialog(initialPath, targetFolder.getPath(), false,
                                    "Unpack", sourceText, "Specify the target path where the unpacked files should be stored.",
                                    "Unpack", host.getDialogOptions());
                            dialog.setOkAction(new UnpackTask(this, dialog, archive, files, errorListener, progress));
                        }

                        return;
                    }

                    // Only a single non-file entry reaches this branch with size 1, hence the word
                    // directory; three entries read 'Copying 3 items'.
                    String sourceText = files.size() == 1 ? "Copying directory '" + files.iterator().next().getName() + "'" : "Copying " + files.size() + " items";
                    initialPath = copiedDir.getPath();
                    dialog = new PathPromptDialog(initialPath, targetFolder.getPath(), true,
                            "Copy", sourceText, "Specify the target path where the copied files should be stored.",
                            "Copy", host.getDialogOptions());
                    dialog.setOkAction(new CopyDirectoryTask(this, dialog, copiedDir, files, errorListener, progress));
                }

            }
        }
    }

    /**
     * The untyped entry point casts, so it expects an ActionContext.
     */
    @Override
    protected void executeGeneric(@NotNull Object context) {
        execute((ActionContext) context);
    }

    @Override
    protected boolean canExecuteGeneric(@NotNull Object context) {
        return canExecute((ActionContext) context);
    }

    private static void throwNullArgument(int index) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
    }
}
