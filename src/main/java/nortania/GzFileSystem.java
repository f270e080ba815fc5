package nortania;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Collections;
import java.util.Set;

import lombok.SneakyThrows;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presents a gz file as one entry: the file name without ".gz", with the gz file's modification
 * time and a recorded size of 0.
 */
final class GzFileSystem extends ArchiveFileSystem2 {
	private static final Logger2 log = LoggerFactory.getLogger("filesystem.gz");

	private @Nullable CachedTree cachedRoot;

	public GzFileSystem(@NotNull Path path) {
		this(path, AppBundlePath.DEFAULT, null);
	}

	private GzFileSystem(@NotNull Path path, AppBundlePath bundle, @Nullable CachedTree cachedRoot) {
		super(path, bundle);
		this.cachedRoot = cachedRoot;
	}

	@Override
	@SneakyThrows
	public synchronized @NotNull DiskSpace lookup(String path) {
		// The tree is built once, under this object's lock. After an IOException nothing is
		// cached, so the next lookup tries again.
		if (this.cachedRoot == null) {
			CachedTree cachedRoot = new CachedTree();
			// The gzip header is read when the stream is opened, so a non-gzip file fails here and
			// yields an empty result.
			try (InputStream stream = new GzipCompressorInputStream(Files.newInputStream(this.path))) {
				Path fileName = this.path.getFileName();
				if (fileName == null) {
					throw new IOException("File name expected");
				}
				String name = fileName.toString();
				// For example, "log.txt.gz" becomes "log.txt". Other names are kept as they are.
				if (name.endsWith(".gz")) {
					name = name.substring(0, name.length() - 3);
				}

				FileTime time = Files.getLastModifiedTime(this.path);

				cachedRoot.add(
					AppBundlePath.of(name),
					false,
					time.toMillis(),
					0,
					""
				);
				cachedRoot.setSource(this.path);

				this.cachedRoot = cachedRoot;
			} catch (FileNotFoundException e) {
				// A FileNotFoundException is not turned into an empty listing. SneakyThrows passes
				// it to the caller undeclared.
				throw e;
			} catch (IOException e) {
				log.e("Could not read gz file " + this.path);
				return new DiskSpace(
					Collections.emptyList(),
					null
				);
			}
		}

		return cachedRoot.find(bundle, path);
	}

	@Override
	public @NotNull ContentSource openEntry(EntryInfo entry, FileOperations fileOps) {
		String name = entry.getName();
		return new GzFileEntry(this, name, entry);
	}

	@Override
	public FileRoot openDirectory(EntryInfo entry) {
		Preconditions.check(entry.getFlags());
		if (entry.isDirectory()) {
			return getRootDirectory();
		} else {
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public @NotNull FileRoot openPath(Path path) {
		throw new UnsupportedOperationException();
	}

	@Override
	public @NotNull FileRoot getRootDirectory() {
		// Only the root bundle has a directory: the folder containing the gz file.
		if (!this.bundle.isRoot()) {
			throw new UnsupportedOperationException();
		}
		return Directory.fromPath(this.path.getParent());
	}

	@Override
	public boolean copyInto(Set set, Path path, FileOperations fileOps, PackOptions options, Cancellation cancellation, FileErrorHandler2 handler) {
		if (this.cachedRoot == null) {
			throw new FileSystemException();
		}

		return true;
	}
}
