/*
 * Abstracts a browsable root: it reports disk space, opens content sources for entries, exposes
 * its path, name, parent and removability, and resolves entries or paths into further roots.
 */
package nortania;

import java.io.FileNotFoundException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileRoot {
  @NotNull
  DiskSpace getSpace(@Nullable String pattern) throws FileNotFoundException;

  @NotNull
  ContentSource openSource(EntryInfo info, FileOperations operations);

  @NotNull
  Path getPath();

  @Nullable
  FileRoot getParent();

  String getName();

  boolean isRemovable();

  FileRoot resolve(EntryInfo entry);

  @NotNull
  FileRoot resolve(Path path);
}
