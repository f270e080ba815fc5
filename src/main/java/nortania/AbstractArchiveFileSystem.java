package nortania;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A folder inside an archive file as a FileRoot: the zip, tar, gz and 7z views. archive is the
 * archive file; entryPath (and relativePath as a RelativePath) is the folder inside it, the root at
 * first.
 */
public abstract class AbstractArchiveFileSystem implements FileRoot {
  final Path archive;
  final AppBundlePath entryPath;
  final RelativePath relativePath;

  @Nullable
  private static volatile Supplier<String> sevenZipPath;
  @Nullable
  private static volatile TempFolderSupplier sevenZipTemp;
  @Nullable
  private static volatile ProcessEnvironment sevenZipEnvironment;

  protected AbstractArchiveFileSystem(@NotNull final Path archive, @NotNull final AppBundlePath entryPath) {
    this.archive = archive;
    this.entryPath = entryPath;
    this.relativePath = entryPath instanceof RelativePath ? (RelativePath) entryPath : RelativePath.of(entryPath.getPath());
  }

  /**
   * Lets open(Path) read 7z files too: through the 7z program that sevenZipPath names (read at each
   * open, as the settings may change), extracting into the temp folder, on the background executor.
   */
  public static void setSevenZip(@NotNull final Supplier<String> sevenZipPath, @NotNull final TempFolderSupplier tempFolders,
      @NotNull final ProcessEnvironment environment) {
    AbstractArchiveFileSystem.sevenZipTemp = tempFolders;
    AbstractArchiveFileSystem.sevenZipEnvironment = environment;
    AbstractArchiveFileSystem.sevenZipPath = sevenZipPath;
  }

  /**
   * A command line of the 7z program that setSevenZip named, for example "a" to pack.
   */
  @NotNull
  static SevenZipProcess sevenZip(@NotNull final String command) {
    return new SevenZipProcess(Preconditions.checkNotNull(sevenZipPath).get(), command, Preconditions.checkNotNull(sevenZipEnvironment));
  }

  /**
   * Opens a zip, tar, tar.gz or gz file as the root view of its content, and a 7z file once
   * setSevenZip was called; null for other files and for 7z files that 7z cannot list.
   */
  @Nullable
  public static FileRoot open(@NotNull final Path file) {
    final Supplier<String> sevenZip = sevenZipPath;
    if (isSevenZip(file) && sevenZip != null && sevenZipTemp != null && sevenZipEnvironment != null) {
      return ArchiveFileSystem.create(file, sevenZip.get(), sevenZipTemp, sevenZipEnvironment);
    }
    final String name = lowerName(file);
    if (isZip(file)) {
      return new ZipFileSystem(file);
    }
    if (isTar(file) || name.endsWith(".tar")) {
      return new TarFileSystem(file);
    }
    if (name.endsWith(".gz")) {
      return new GzFileSystem(file);
    }
    return null;
  }

  public static boolean isZip(@NotNull final Path file) {
    final String name = lowerName(file);
    return name.endsWith(".zip") || name.endsWith(".jar");
  }

  /**
   * Gzip-compressed tar files (".tar.gz", ".tgz").
   */
  public static boolean isTar(@NotNull final Path file) {
    final String name = lowerName(file);
    return name.endsWith(".tar.gz") || name.endsWith(".tgz");
  }

  public static boolean isSevenZip(@NotNull final Path file) {
    return lowerName(file).endsWith(".7z");
  }

  private static String lowerName(final Path file) {
    final Path name = file.getFileName();
    return name == null ? "" : name.toString().toLowerCase(Locale.ROOT);
  }

  /**
   * Buffers an archive stream and, when it starts with the gzip signature, decompresses it, so a
   * tar reader takes both ".tar" and ".tar.gz" files.
   */
  @NotNull
  static InputStream buffer(@NotNull final InputStream in) throws IOException {
    final BufferedInputStream buffered = new BufferedInputStream(in, 65536);
    buffered.mark(2);
    final byte[] signature = new byte[2];
    final int read = buffered.readNBytes(signature, 0, 2);
    buffered.reset();
    if (read == 2 && GzipCompressorInputStream.matches(signature, 2)) {
      return new BufferedInputStream(new GzipCompressorInputStream(buffered, true), 65536);
    }
    return buffered;
  }

  @NotNull
  public Path getArchivePath() {
    return archive;
  }

  /**
   * The archive file followed by the folder inside, for example /a/x.zip/docs.
   */
  @Override
  @NotNull
  public Path getPath() {
    return entryPath.isRoot() ? archive : archive.resolve(entryPath.getPath());
  }

  /**
   * The folder's name, the archive's file name at its root.
   */
  @Override
  public String getName() {
    if (entryPath.isRoot()) {
      final Path name = archive.getFileName();
      return name == null ? archive.toString() : name.toString();
    }
    return entryPath.getName();
  }

  @Override
  public boolean isRemovable() {
    return false;
  }

  /**
   * Extracts the selected entries (EntryInfos of this folder) into targetPath. False when nothing
   * was selected or the user stopped it.
   */
  public abstract boolean unpack(@NotNull Set files, @NotNull Path targetPath, @NotNull FileOperations operations,
      @NotNull PackOptions progress, @NotNull Cancellation cancellation, @NotNull CopyErrorHandler handler) throws IOException;

  @Override
  public String toString() {
    return getPath().toString();
  }
}
