package nortania;

import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the entries of an archive or directory tree being copied: first the totals, then
 * each directory and each file with its content.
 */
public interface EntryVisitor {
    void countEntries(int directories, int files);

    /**
     * False stops the whole copy.
     */
    boolean visitDirectory(@NotNull RelativePath path, @Nullable BasicFileAttributes attributes);

    /**
     * ABORT stops the whole copy; SKIP and OK continue with the next entry. size is -1 when
     * unknown; source names the original file in error messages when there is one.
     */
    @NotNull
    ErrorChoice visitFile(@NotNull InputStream in, @NotNull RelativePath path, @Nullable Path source, long size,
            @Nullable BasicFileAttributes attributes);
}
