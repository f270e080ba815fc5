/*
 * Creates a symbolic link at a target for each selected path, asking before it replaces an
 * existing entry and passing failures to the error handler, which decides whether to go on.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Set;

/**
 * Creates symbolic links to the selected entries in a directory the user confirms, by default the
 * directory of the other panel. A single entry may get a link of another name.
 */
public final class LinkAction extends MoveToAction {
    public LinkAction(ActionContext context, TaskQueue host, AppContext app) {
        super(context, host, app, "Link", "Linking", "Specify the directory where the links should be created.");
    }

    @Override
    protected void process(Set<Path> paths, Path target, FileErrorHandler handler, Progress progress) {
        // Several entries, or an existing directory as target, put each link inside the target
        // under the entry's own name; otherwise the target itself becomes the link's path.
        // Example: entries a and b with target /x give /x/a and /x/b.
        final boolean intoDirectory = paths.size() > 1 || Files.isDirectory(target);
        for (Path source : paths) {
            final Path link = intoDirectory ? target.resolve(source.getFileName().toString()) : target;
            try {
                if (Files.exists(link, LinkOption.NOFOLLOW_LINKS)) {
                    // NOFOLLOW_LINKS checks an existing link itself, not what it points to; a real
                    // directory is never replaced.
                    if (Files.isDirectory(link, LinkOption.NOFOLLOW_LINKS) || !handler.confirmOverwrite(source, link)) {
                        continue;
                    }
                    fileOps.delete(link);
                }
                Files.createSymbolicLink(link, source);
                fileOps.touched(link);
            } catch (IOException | UnsupportedOperationException e) {
                // An UnsupportedOperationException is wrapped so the handler always receives an
                // IOException; false from it stops the remaining entries.
                final IOException failure = e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e);
                if (!handler.ignoreCopyError(source, link, failure)) {
                    break;
                }
            }
        }
        // These run after the loop, so also after a break.
        progress.finish();
        fileOps.release();
    }
}
