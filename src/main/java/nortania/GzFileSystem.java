package nortania;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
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
 * time and the size its gzip trailer records.
 */
final class GzFileSystem extends AbstractArchiveFileSystem {
	private static final NamedLogger log = LoggerFactory.getLogger("filesystem.gz");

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
	public synchronized @NotNull DiskSpace getSpace(String pattern) {
		// The tree is built once, under this object's lock. After an IOException nothing is
		// cached, so the next getSpace tries again.
		if (this.cachedRoot == null) {
			CachedTree cachedRoot = new CachedTree();
			// The gzip header is read when the stream is opened, so a non-gzip file fails here and
			// yields an empty result.
			try (InputStream file = Files.newInputStream(this.archive); InputStream stream = new GzipCompressorInputStream(file)) {
				Path fileName = this.archive.getFileName();
				if (fileName == null) {
					throw new IOException("File name expected");
				}
				String name = fileName.toString();
				// For example, "log.txt.gz" becomes "log.txt". Other names are kept as they are.
				if (name.endsWith(".gz")) {
					name = name.substring(0, name.length() - 3);
				}

				FileTime time = Files.getLastModifiedTime(this.archive);

				cachedRoot.add(
					AppBundlePath.of(name),
					false,
					time.toMillis(),
					uncompressedSize(),
					""
				);
				cachedRoot.setSource(this.archive);

				this.cachedRoot = cachedRoot;
			} catch (NoSuchFileException e) {
				throw new FileNotFoundException(e.getMessage());
			} catch (FileNotFoundException e) {
				// A FileNotFoundException is not turned into an empty listing. SneakyThrows passes
				// it to the caller undeclared.
				throw e;
			} catch (IOException e) {
				log.e("Could not read gz file " + this.archive, e);
				return new DiskSpace(
					Collections.emptyList(),
					null
				);
			}
		}

		return cachedRoot.find(entryPath, pattern);
	}

	@Override
	public @NotNull ContentSource openSource(EntryInfo entry, FileOperations fileOps) {
		String name = entry.getName();
		return new GzFileEntry(this, name, entry);
	}

	@Override
	public FileRoot resolve(EntryInfo entry) {
		Preconditions.check(entry.isDirectory());
		if (entry.isDirectory()) {
			return getParent();
		} else {
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public @NotNull FileRoot resolve(Path path) {
		// The gz file itself is this view's only folder; any other path is a plain directory.
		if (path.equals(this.archive)) {
			return this;
		}
		return Directory.of(path);
	}

	@Override
	public @NotNull FileRoot getParent() {
		// Only the root bundle has a directory: the folder containing the gz file.
		if (!this.entryPath.isRoot()) {
			throw new UnsupportedOperationException();
		}
		return Directory.fromPath(this.archive.getParent());
	}

	@Override
	public boolean unpack(Set entries, Path targetPath, FileOperations fileOps, PackOptions options, Cancellation cancellation, CopyErrorHandler handler) {
		if (this.cachedRoot == null) {
			throw new FileSystemException();
		}

		// The one entry is decompressed into targetPath under its name; an existing file is replaced
		// only after the handler accepts it.
		boolean unpacked = false;
		for (Object item : entries) {
			EntryInfo entry = (EntryInfo) item;
			if (entry.isRoot() || entry.isDirectory()) {
				continue;
			}
			Path target = targetPath.resolve(entry.getName());
			try {
				if (Files.exists(target, LinkOption.NOFOLLOW_LINKS)) {
					if (!handler.acceptFile(target)) {
						return false;
					}
					fileOps.delete(target);
				}
				openSource(entry, fileOps).readInto(target, fileOps, options, cancellation);
				unpacked = true;
			} catch (IOException e) {
				log.e("Failed to unpack " + target, e);
				if (!handler.continueAfterError(target, e)) {
					return false;
				}
			}
		}
		return unpacked;
	}

	/**
	 * The uncompressed size from the gzip trailer (its last four bytes, modulo 4 GiB), 0 when the
	 * file is too short to hold one.
	 */
	private long uncompressedSize() throws IOException {
		try (FileChannel channel = FileChannel.open(this.archive)) {
			if (channel.size() < 18) {
				return 0;
			}
			ByteBuffer trailer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
			channel.read(trailer, channel.size() - 4);
			return trailer.getInt(0) & 0xFFFFFFFFL;
		}
	}
}
