/*
 * Offers an unpack action for an archive entry: unpackNode proposes target folders and opens a
 * path dialog, whose confirmation queues a task that calls unpackArchive. unpackArchive picks a
 * strategy by archive type. Zip and gzip-compressed tar are read in-process twice, first to count
 * folders and files for progress and then to hand each entry to a CopyContext visitor. 7z archives
 * run an external 7z listing for the counts and then an extraction into the target folder.
 * Failures are logged and reported through the ExtractTarget, and each step returns false to stop.
 */
package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import com.miratra.util.io.ProcessException;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UnpackAction extends AttributeTask {
  static final NamedLogger LOG = LoggerFactory.getLogger("unpack");

  final TaskQueue queue;
  private final ToolSettings toolSettings;
  private final ProcessEnvironment environment;
  private final FileOperations fileOps;
  final Settings settings;

  public UnpackAction(ActionContext context, ToolSettings toolSettings, TaskQueue taskQueue, ProcessEnvironment environmentProvider, AppContext services) {
    super(context);
    this.toolSettings = toolSettings;
    this.queue = taskQueue;
    this.environment = environmentProvider;
    this.fileOps = services.getFileOperations();
    this.settings = services.getListenerHub();
    init();
  }

  @Override
  protected boolean accepts(@NotNull ActionContext context) {
    if (context == null) throwNullArgument(0);
    // The action is offered only when the context points at an entry.
    return super.accepts(context) && context.getEntry() != null;
  }

  @Override
  protected void unpackNode(@NotNull ActionContext context, @NotNull Directory parent) {
    if (context == null) throwNullArgument(1);
    if (parent == null) throwNullArgument(2);
    EntryInfo entry = context.getEntry();
    if (entry == null) {
      return;
    }
    Progress finisher = context.getFinisher();
    Directory target = context.getTargetDirectory();
    if (target == null) {
      return;
    }

    String title = "Unpack";
    Path entryPath = parent.resolvePath(entry);
    String fileName = entryPath.getFileName().toString();
    Path base = target.getPath();

    // The first suggestion is the target directory itself; a second, relative one is the file name
    // without a known archive suffix, e.g. "Data.tar.gz" gives "Data".
    List<Path> defaults = new ArrayList<>();
    defaults.add(base);
    String lowerCaseName = fileName.toLowerCase(Locale.ROOT);
    // The suffix is checked on the lowercased name but cut from the original, which is valid only
    // while lowercasing keeps the length unchanged.
    Preconditions.checkTrue(lowerCaseName.length() == fileName.length());
    if (lowerCaseName.endsWith(".zip")) {
      defaults.add(Paths.get(fileName.substring(0, fileName.length() - ".zip".length())));
    } else if (lowerCaseName.endsWith(".tar.gz")) {
      defaults.add(Paths.get(fileName.substring(0, fileName.length() - ".tar.gz".length())));
    } else if (lowerCaseName.endsWith(".7z")) {
      defaults.add(Paths.get(fileName.substring(0, fileName.length() - ".7z".length())));
    }

    PathPromptDialog dialog = new PathPromptDialog(parent.getPath(), base, defaults, false, title, "Unpack archive file", "Select the target directory where the unpacked files should be stored.", "Unpack", queue.getDialogOptions());
    // Unpacking starts only when the dialog is confirmed; UnpackRunnable then queues the work.
    dialog.setOnConfirm(new UnpackRunnable(this, dialog, entryPath, finisher));
  }

  @Nullable
  final TaskResult unpackArchive(Path archivePath, Path targetPath, ExtractTarget errorHandler, Progress finisher,
      PackOptions progress, Cancellation cancellation) {
    progress.setText(Messages.format("Unpacking " + archivePath));
    boolean success;
    // Only the zip and tar paths mark the task cancellable, since they check the flag per entry;
    // the 7z path runs external processes without checking it.
    if (AbstractArchiveFileSystem.isZip(archivePath)) {
      cancellation.setCancellable(true);
      success = unpackZip(archivePath, new CopyContext(targetPath, fileOps, progress, cancellation, errorHandler), cancellation, errorHandler);
    } else if (AbstractArchiveFileSystem.isTar(archivePath)) {
      cancellation.setCancellable(true);
      success = unpackTar(archivePath, new CopyContext(targetPath, fileOps, progress, cancellation, errorHandler), cancellation, errorHandler);
    } else if (AbstractArchiveFileSystem.isSevenZip(archivePath)) {
      success = unpack7z(archivePath, targetPath, toolSettings.get7zipPath(), errorHandler, progress);
    } else {
      String message = "The archive file type could not be detected or is unsupported.";
      errorHandler.reportFailure(archivePath, message);
      // Null means no task result; the failure has already been reported.
      return null;
    }
    // The returned result completes the finisher only on success, but flushes file operations
    // either way.
    return result -> {
      if (success) {
        finisher.complete();
      }
      fileOps.flush();
    };
  }

  private boolean unpackZip(Path archivePath, EntryVisitor visitor, Cancellation cancellation, ExtractTarget errorHandler) {
    int folderCount = 0;
    int fileCount = 0;
    long totalBytes = 0;
    // The first pass only counts folders and files, so the visitor can size its progress before
    // any entry is written.
    try (FileChannel channel = FileChannel.open(archivePath); ZipFile archive = new ZipFile(channel)) {
      Enumeration<ZipArchiveEntry> entries = archive.getEntries();
      while (entries.hasMoreElements()) {
        ZipArchiveEntry zipEntry = entries.nextElement();
        if (cancellation.isCancelled()) {
          return false;
        }
        if (zipEntry.isDirectory()) {
          folderCount++;
        } else {
          fileCount++;
          long size = zipEntry.getSize();
          if (size > 0) {
            totalBytes += size;
          }
        }
      }
    } catch (IOException ex) {
      Directory.LOG.error("Unpacking " + archivePath + " failed", ex);
      errorHandler.reportFailure(archivePath, ex);
      return false;
    }
    // An archive with no entries counts as success without calling the visitor.
    if (fileCount == 0 && folderCount == 0) {
      return true;
    }
    visitor.countEntries(folderCount, fileCount);
    // Reopens the archive for the second pass. toRelativePath throws IOException for escaping
    // names, which lands in the catch below and fails the whole unpack.
    try (ZipFile archive = new ZipFile(FileChannel.open(archivePath))) {
      Enumeration<ZipArchiveEntry> entries = archive.getEntries();
      while (entries.hasMoreElements()) {
        ZipArchiveEntry zipEntry = entries.nextElement();
        if (cancellation.isCancelled()) {
          return false;
        }
        RelativePath relativePath = toRelativePath(zipEntry.getName());
        if (zipEntry.isDirectory()) {
          if (!visitor.visitDirectory(relativePath, null)) {
            return false;
          }
        } else {
          try (InputStream in = archive.getInputStream(zipEntry)) {
            // ABORT from visitFile, or false from visitDirectory, stops the unpack and returns
            // false.
            if (visitor.visitFile(in, relativePath, null, zipEntry.getSize(), null) == ErrorChoice.ABORT) {
              return false;
            }
          }
        }
      }
    } catch (IOException ex) {
      Directory.LOG.error("Unpacking " + archivePath + " failed", ex);
      errorHandler.reportFailure(archivePath, ex);
      return false;
    }
    return true;
  }

  private boolean unpackTar(Path archivePath, EntryVisitor visitor, Cancellation cancellation, ExtractTarget errorHandler) {
    int folderCount = 0;
    int fileCount = 0;
    long totalBytes = 0;
    // The tar input is treated as gzip-compressed and read as a stream, so counting consumes it
    // and the second pass must open the file again.
    try (TarArchiveInputStream input = new TarArchiveInputStream(new GzipCompressorInputStream(Files.newInputStream(archivePath)))) {
      TarArchiveEntry tarEntry;
      while ((tarEntry = input.getNextTarEntry()) != null) {
        if (cancellation.isCancelled()) {
          return false;
        }
        if (tarEntry.isDirectory()) {
          folderCount++;
        } else {
          fileCount++;
          long size = tarEntry.getSize();
          if (size > 0) {
            totalBytes += size;
          }
        }
      }
    } catch (IOException ex) {
      Directory.LOG.error("Unpacking " + archivePath + " failed", ex);
      errorHandler.reportFailure(archivePath, ex);
      return false;
    }
    if (fileCount == 0 && folderCount == 0) {
      return true;
    }
    visitor.countEntries(folderCount, fileCount);
    try (TarArchiveInputStream input = new TarArchiveInputStream(new GzipCompressorInputStream(Files.newInputStream(archivePath)))) {
      TarArchiveEntry tarEntry;
      while ((tarEntry = input.getNextTarEntry()) != null) {
        if (cancellation.isCancelled()) {
          return false;
        }

        RelativePath relativePath = toRelativePath(tarEntry.getName());
        // Tar entries carry their modification time and mode, which become attributes passed to
        // the visitor; zip entries pass null.
        BasicFileAttributes attributes = FilePermissions.toAttributes(tarEntry.getLastModifiedDate(), tarEntry.getMode());
        if (tarEntry.isDirectory()) {
          if (!visitor.visitDirectory(relativePath, attributes)) {
            return false;
          }
        } else {
          // visitFile reads the content from the tar stream itself, which stays positioned at the
          // current entry until getNextTarEntry moves on.
          if (visitor.visitFile(input, relativePath, null, tarEntry.getSize(), attributes) == ErrorChoice.ABORT) {
            return false;
          }
        }
      }
    } catch (IOException ex) {
      Directory.LOG.error("Unpacking " + archivePath + " failed", ex);
      errorHandler.reportFailure(archivePath, ex);
      return false;
    }
    return true;
  }

  private boolean unpack7z(Path archivePath, Path targetPath, String sevenZipPath, ExtractTarget errorHandler, PackOptions progress) {
    // One-element arrays let ArchiveCountParser write the counts, and this method reads them after
    // execute.
    int[] fileCount = new int[1];
    int[] folderCount = new int[1];
    boolean modern;
    try {
      // Matches the listing's summary line: group 1 is the file count and group 2 the folder
      // count, which 7z leaves out when there are none. The leading columns are matched by
      // position only.
      Pattern regex = Pattern.compile("^................... +\\d+ +\\d+ +(\\d+) files(?:, (\\d+) folders)?$");
      SevenZipProcess count = new ArchiveCountParser(this, sevenZipPath, "l", environment, regex, fileCount, folderCount);
      count.addArgument(archivePath.toString());
      count.execute();
      // The banner version seen during the listing also decides the switches for the extraction
      // run, so 7z is not queried again.
      modern = count.hasModernSwitches();
    } catch (ProcessException ex) {
      Directory.LOG.error("Unpacking " + archivePath + " failed", ex);
      errorHandler.reportFailure(archivePath, ex);
      return false;
    }
    // Example: a summary of 3 files and 2 folders gives a total of 5. Without a matching summary
    // both counts stay 0 and progress is not updated.
    int totalCount = fileCount[0] + folderCount[0];
    LOG.info("Found " + fileCount[0] + " files and " + folderCount[0] + " folders");

    try {
      fileOps.createDirectories(targetPath);
      // Listing mode in ExtractionParser follows the modern flag, because only the extra switches
      // produce the per-entry "- name" lines it parses.
      SevenZipProcess extract = new ExtractionParser(this, sevenZipPath, "x", environment, modern, progress, totalCount);
      extract.addArgument("-o" + targetPath.toString());
      if (modern) {
        extract.addArgument("-aos");
        extract.addArgument("-bb2");
      }
      extract.addArgument(archivePath.toString());
      extract.execute();
    } catch (ProcessException ex) {
      Directory.LOG.error("Unpacking " + archivePath + " failed", ex);
      errorHandler.reportFailure(archivePath, ex);
      return false;
    }
    return true;
  }

  /**
   * Rejects names that start with "/", that contain a ".." segment once backslashes become
   * slashes, or that have a root on this platform, e.g. "a/../../b" or "C:\x" on Windows. The
   * check runs on the normalized form, but RelativePath is built from the original name.
   */
  private static RelativePath toRelativePath(String name) throws IOException {
    String normalized = name.replace('\\', '/');
    boolean outside = normalized.startsWith("/");
    for (String segment : normalized.split("/")) {
      outside |= "..".equals(segment);
    }
    if (!outside) {
      try {
        outside = Paths.get(name).getRoot() != null;
      } catch (InvalidPathException ex) {
        // left to the visitor, which reports names it cannot write
      }
    }
    if (outside) {
      throw new IOException("Archive entry '" + name + "' points outside the target directory");
    }
    return RelativePath.of(name);
  }

  @Override
  protected boolean acceptsObject(@NotNull Object context) {
    // Casts without checking, so a context that is not an ActionContext throws ClassCastException.
    return accepts((ActionContext) context);
  }

  private static void throwNullArgument(int i) {
    Object[] args = new Object[1];
    switch (i) {
      case 2:
        args[0] = "1";
        break;
      default:
        args[0] = "0";
        break;
    }
    String message = String.format("Argument %s for @NotNull parameter must not be null", args);
    throw new IllegalArgumentException(message);
  }
}
