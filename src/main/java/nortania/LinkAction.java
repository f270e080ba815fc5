package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Creates symbolic links to the selected entries in a directory the user confirms, by default the
 * directory of the other panel. A single entry may get a link of another name.
 */
public final class LinkAction extends BaseAction {
    private final TaskQueue host;
    private final FileOperations fileOps;
    private final Settings config;

    public LinkAction(ActionContext context, TaskQueue host, AppContext app) {
        super(context);
        this.host = host;
        fileOps = app.getUiFactory();
        config = app.getListenerHub();
        init();
    }

    @Override
    protected boolean canExecute(@NotNull ActionContext context) {
        return super.canExecute(context) && context.getCurrentDirectory() != null && context.getCount() > 0 && context.getTargetDirectory() != null;
    }

    @Override
    protected void execute(@NotNull ActionContext context) {
        final Directory directory = context.getCurrentDirectory();
        final Directory targetDirectory = context.getTargetDirectory();
        if (directory == null || targetDirectory == null) {
            return;
        }
        final Set<Path> paths = directory.filter(context.getSelection());
        if (paths.isEmpty()) {
            return;
        }
        final String title = "Link";
        final String sourceText = paths.size() == 1 ? "Linking '" + paths.iterator().next().getFileName() + "'" : "Linking " + paths.size() + " items";
        final PathPromptDialog dialog = new PathPromptDialog(directory.getPath(), targetDirectory.getPath(), true, title, sourceText,
                "Specify the directory where the links should be created.", title, host.getDialogOptions());
        final Progress progress = context.getProgress();
        dialog.setOkAction(new PromptAction() {
            @Override
            protected void execute() {
                final Path target = dialog.getResultPath();
                final FileErrorHandler handler = new FileErrorHandler(title, config, host.getDialogOptions());
                final boolean intoDirectory = paths.size() > 1 || Files.isDirectory(target);
                for (Path source : paths) {
                    final Path link = intoDirectory ? target.resolve(source.getFileName().toString()) : target;
                    try {
                        if (Files.exists(link, LinkOption.NOFOLLOW_LINKS)) {
                            if (Files.isDirectory(link, LinkOption.NOFOLLOW_LINKS) || !handler.confirmOverwrite(source, link)) {
                                continue;
                            }
                            fileOps.delete(link);
                        }
                        Files.createSymbolicLink(link, source);
                        fileOps.touched(link);
                    } catch (IOException | UnsupportedOperationException e) {
                        final IOException failure = e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e);
                        if (!handler.ignoreCopyError(source, link, failure)) {
                            break;
                        }
                    }
                }
                progress.finish();
                fileOps.release();
            }
        });
    }
}
