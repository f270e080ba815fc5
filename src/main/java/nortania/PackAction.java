/*
 * Asks on the UI thread for an archive path and type, then packs the selected entries as a task on
 * the host queue. 7z archives come from an external 7z process. Zip and tar.gz archives are built
 * by collecting the entries with PackContext and handing them to a packer. A failed pack deletes
 * the partly written target. The completion callback finishes the progress only on success and
 * calls fileOps.release whatever the outcome.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

import com.miratra.util.io.ProcessException;
import org.jetbrains.annotations.NotNull;

/**
 * Packs the selected entries into an archive whose path and type the user chooses. The entries
 * keep their names at the top of the archive.
 */
public final class PackAction extends SelectionAction {
    private final TaskQueue host;
    private final FileOperations fileOps;

    public PackAction(ActionContext context, TaskQueue host, FileOperations fileOps) {
        super(context);
        this.host = host;
        this.fileOps = fileOps;
        init();
    }

    @Override
    protected void execute(@NotNull ActionContext context, @NotNull Directory directory, @NotNull Set<Path> paths) {
        // Null here makes the page start in the source directory.
        final Directory targetDirectory = context.getTargetDirectory();
        final Path baseDirectory = directory.getPath();
        // One entry names the archive, several the directory they lie in; e.g. "docs.zip".
        final Path namePath = paths.size() == 1 ? paths.iterator().next() : baseDirectory;
        // getFileName is null for a root path, hence the fallback name.
        final String baseName = namePath.getFileName() != null ? namePath.getFileName().toString() : "archive";
        final CreateArchivePage page = new CreateArchivePage(baseName + ArchiveType.zip.extension, baseDirectory,
                targetDirectory != null ? targetDirectory.getPath() : baseDirectory, host.getDialogOptions());
        // Any answer but OK ends the action with nothing submitted.
        if (page.open(null) != WizardPage.OK) {
            return;
        }
        final Path target = page.getTargetPath();
        final ArchiveType type = page.getArchiveType();
        // Target, type, handler and progress are read before submit and captured by the task.
        final PackErrorHandler handler = new PackErrorHandler(host.getDialogOptions());
        final Progress progress = context.getProgress();
        host.submit("Pack", (options, cancellation) -> {
            // pack7z takes no cancellation, so only the zip and tar.gz packers receive it.
            cancellation.setCancellable(true);
            final boolean ok = pack(paths, target, type, options, cancellation, handler);
            // The cancelled flag is not read; ok alone decides whether the progress is finished.
            return cancelled -> {
                if (ok) {
                    progress.finish();
                }
                fileOps.release();
            };
        });
    }

    private boolean pack(Set<Path> paths, Path target, ArchiveType type, PackOptions options, Cancellation cancellation, PackErrorHandler handler) {
        // sevenZ goes to the external tool; every other type goes through packEntries.
        final boolean ok = type == ArchiveType.sevenZ ? pack7z(paths, target, options, handler) : packEntries(paths, target, type, options, cancellation, handler);
        if (!ok) {
            // A stopped or cancelled archive is incomplete and removed.
            try {
                // A failed delete is only logged at debug level, so the error already reported
                // stays the one shown.
                fileOps.delete(target);
            } catch (IOException e) {
                CopyAction.LOG.debug("Failed to delete " + target, e);
            }
        }
        return ok;
    }

    private boolean packEntries(Set<Path> paths, Path target, ArchiveType type, PackOptions options, Cancellation cancellation, PackErrorHandler handler) {
        // Every selected path is walked before writing starts; the first IOException stops the
        // walk and is reported against the target.
        options.setText("Collecting files");
        final PackContext packContext = new PackContext();
        try {
            for (Path path : paths) {
                packContext.add(path);
            }
        } catch (IOException e) {
            handler.reportError(target, e);
            return false;
        }
        final ArchivePacker packer;
        // zip gets ZipPacker; any other type reaching this point gets TarGzPacker.
        if (type == ArchiveType.zip) {
            packer = new ZipPacker(packContext, options, handler);
        } else {
            packer = new TarGzPacker(packContext, options, handler);
        }
        // The writer's result is the task's result; false also triggers the delete in pack.
        return packer.writeArchive(target, fileOps, cancellation);
    }

    /**
     * Runs "7z a" on the selected paths; 7z stores each by its name at the top of the archive.
     */
    private boolean pack7z(Set<Path> paths, Path target, PackOptions options, PackErrorHandler handler) {
        options.setText("Packing " + target);
        // Command "a" adds files: the target comes first, then each selected path as a separate
        // argument.
        final SevenZipProcess process = AbstractArchiveFileSystem.sevenZip("a");
        process.addArgument(target.toString());
        for (Path path : paths) {
            process.addArgument(path.toString());
        }
        try {
            // Only a ProcessException counts as failure; it is wrapped in an IOException for the
            // shared error handler.
            process.execute();
            return true;
        } catch (ProcessException e) {
            handler.reportError(target, new IOException(e.getMessage(), e));
            return false;
        }
    }
}
