package nortania;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The run's temp folder (created at start, deleted with its content when the program ends), for
 * example for files unpacked from archives.
 */
public final class TempFolder implements TempFolderSupplier {
    private static final NamedLogger LOG = LoggerFactory.getLogger("tempFiles");

    @Nullable
    private File folder;

    /** Takes the folder into use and has it deleted at exit. */
    public synchronized void init(@NotNull File folder, @NotNull Caches caches, @NotNull ProcessEnvironment environment) {
        Preconditions.checkState(this.folder == null);
        this.folder = folder;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(folder.toPath()), "delete-temp-folder"));
    }

    @NotNull
    public synchronized File getFolder() {
        return Preconditions.checkNotNull(folder);
    }

    @NotNull
    @Override
    public Path getObject() {
        return getFolder().toPath();
    }

    private static void delete(@NotNull Path folder) {
        if (!Files.exists(folder)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(folder)) {
            paths.sorted(Comparator.reverseOrder()).forEach(path -> {
                try {
                    Files.deleteIfExists(path);
                } catch (IOException e) {
                    LOG.warn("Could not delete " + path, e);
                }
            });
        } catch (IOException e) {
            LOG.warn("Could not delete temp folder " + folder, e);
        }
    }
}
