/*
 * Moves the selected paths after the user confirms a target in a path dialog. execute builds the
 * dialog from the current and the other panel's directory, and its OK action calls process, which
 * queues moveAll on the host's task queue. moveAll handles the sources one by one: it works out
 * each destination, asks the FileErrorHandler about conflicts and failures, tries a plain move,
 * and moves directories by copying and then deleting them when the move fails or when merging. The
 * completion callback finishes the progress only after a full run and releases fileOps in every
 * case.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Moves the selected entries to a target path the user confirms, by default the directory of the
 * other panel. Where a plain move is not possible, for example to another file system, the entry
 * is copied and the original deleted.
 */
public class MoveToAction extends SelectionAction {
    private final TaskQueue host;
    protected final FileOperations fileOps;
    private final Settings config;
    private final String title;
    private final String verb;
    private final String message;

    /**
     * The public constructor supplies the move texts; subclasses pass their own title, verb and
     * prompt through the protected constructor.
     */
    public MoveToAction(ActionContext context, TaskQueue host, AppContext app) {
        this(context, host, app, "Move", "Moving", "Specify the target path where the moved files should be stored.");
    }

    /** Creates the action with its dialog title, progress verb and prompt message. */
    protected MoveToAction(ActionContext context, TaskQueue host, AppContext app, String title, String verb, String message) {
        super(context);
        this.host = host;
        fileOps = app.getFileOperations();
        config = app.getListenerHub();
        this.title = title;
        this.verb = verb;
        this.message = message;
        // init runs last, after every field including the texts has been assigned.
        init();
    }

    @Override
    protected boolean canExecute(@NotNull ActionContext context) {
        // Without another panel directory there is no target to suggest, so the action is
        // disabled.
        return super.canExecute(context) && context.getTargetDirectory() != null;
    }

    @Override
    protected void execute(@NotNull ActionContext context, @NotNull Directory directory, @NotNull Set<Path> paths) {
        final Directory targetDirectory = context.getTargetDirectory();
        if (targetDirectory == null) {
            return;
        }
        // For example, with verb "Moving", one path /a/b.txt gives "Moving 'b.txt'", and three
        // paths give "Moving 3 items".
        final String sourceText = paths.size() == 1 ? verb + " '" + paths.iterator().next().getFileName() + "'" : verb + " " + paths.size() + " items";
        final PathPromptDialog dialog = new PathPromptDialog(directory.getPath(), targetDirectory.getPath(), true, title, sourceText,
                message, title, host.getDialogOptions());
        // The progress is taken from the context now, when the dialog opens, not when the user
        // confirms it.
        final Progress progress = context.getProgress();
        dialog.setOkAction(new PromptAction() {
            @Override
            protected void execute() {
                // Each confirmed run gets a new FileErrorHandler, so the user's answers to
                // conflicts apply only to that run.
                process(paths, dialog.getResultPath(), new FileErrorHandler(title, config, host.getDialogOptions()), progress);
            }
        });
    }

    /** Handles the confirmed paths and target, then finishes progress and releases fileOps. */
    protected void process(Set<Path> paths, Path target, FileErrorHandler handler, Progress progress) {
        // The task returns a callback that receives the cancelled flag after the work ends.
        host.submit(title, (options, cancellation) -> {
            cancellation.setCancellable(true);
            final boolean ok = moveAll(paths, target, options, cancellation, handler);
            return cancelled -> {
                if (ok) {
                    progress.finish();
                }
                // fileOps is released whether the run finished, was cancelled or was aborted by
                // the handler.
                fileOps.release();
            };
        });
    }

    /**
     * Moves each source into target when it is a directory, else (one source) to target itself.
     * False when the user stopped.
     */
    private boolean moveAll(Set<Path> sources, Path target, PackOptions options, Cancellation cancellation, FileErrorHandler handler) {
        // Several sources always go into target. A single source goes into target only if target
        // is an existing directory; otherwise target is the new path itself. For example, a.txt
        // with target /x (an existing directory) gives /x/a.txt, and with target /x/b.txt it gives
        // /x/b.txt.
        final boolean intoDirectory = sources.size() > 1 || Files.isDirectory(target);
        for (Path source : sources) {
            // Cancellation is checked before each source, so a stop takes effect between entries
            // and not inside a move.
            if (cancellation.isCancelled()) {
                return false;
            }
            final Path dest = intoDirectory ? target.resolve(source.getFileName().toString()) : target;
            if (dest.equals(source)) {
                continue;
            }
            options.setText("Moving " + source.getFileName());
            // Path.startsWith compares whole name elements. Source /d with destination /d/sub/d is
            // refused, but /d2 does not count as inside /d. The handler decides whether to skip
            // the source or stop.
            if (dest.startsWith(source)) {
                if (handler.onCopyFailure(source, dest, new IOException("A directory cannot be moved into itself."))) {
                    continue;
                }
                return false;
            }
            final boolean sourceIsDirectory = Files.isDirectory(source, LinkOption.NOFOLLOW_LINKS);
            boolean merge = false;
            // With NOFOLLOW_LINKS, a symbolic link at the destination counts as existing even when
            // its target is missing.
            if (Files.exists(dest, LinkOption.NOFOLLOW_LINKS)) {
                final ErrorChoice choice = handler.resolveTarget(source, dest);
                if (choice == ErrorChoice.SKIP) {
                    continue;
                }
                if (choice == ErrorChoice.ABORT) {
                    return false;
                }
                // Only two real directories are merged. Any other existing destination is deleted
                // first, and a failed delete ends the whole run.
                merge = sourceIsDirectory && Files.isDirectory(dest, LinkOption.NOFOLLOW_LINKS);
                if (!merge && !deleteTarget(dest, options, cancellation, handler)) {
                    return false;
                }
            }
            if (!merge) {
                try {
                    fileOps.move(source, dest);
                    continue;
                } catch (IOException e) {
                    // A file whose move failed is only reported: the handler's true skips it and
                    // false stops the run. A directory falls through to the copy below.
                    if (!sourceIsDirectory) {
                        if (handler.onCopyFailure(source, dest, e)) {
                            continue;
                        }
                        return false;
                    }
                    CopyAction.LOG.debug("Moving " + source + " by copying, " + e);
                }
            }
            // A directory that cannot be renamed (or is merged into an existing one) is copied,
            // then deleted.
            final CopyContext copyContext = new CopyContext(dest, fileOps, options, cancellation, handler);
            // The copy is named after the destination's last name element, so a renamed move
            // copies under the new name.
            final AppBundlePath name = AppBundlePath.of(dest.getFileName().toString());
            if (!CopyAll.copyAll(Collections.singleton(source), name, copyContext, cancellation, handler)) {
                return false;
            }
            // Anything skipped stays in the source, so the source is kept.
            if (copyContext.isComplete() && !DeleteAction.deleteTree(source, fileOps, options, cancellation, handler)) {
                return false;
            }
        }
        // True means every source was moved, merged or skipped without a stop.
        return true;
    }

    /**
     * Deletes the existing destination tree with the same fileOps, options and handler that the
     * move uses.
     */
    private boolean deleteTarget(Path dest, PackOptions options, Cancellation cancellation, FileErrorHandler handler) {
        return DeleteAction.deleteTree(dest, fileOps, options, cancellation, handler);
    }
}
