/*
 * Reads the file store behind a path and keeps its file-system name and free-space percentage for
 * display. getFreePercent stays -1 until load computes it, and load reports through its result
 * whether the sizes were read.
 */
package nortania;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

public final class FileStoreInfo {
	private final Path path;
	private String fileSystemName;
	private int freePercent = -1;

	FileStoreInfo(Path path) {
		this.path = path;
	}

	public Path getPath() {
		return path;
	}

	public @Nullable String getFileSystemName() {
		return fileSystemName;
	}

	public int getFreePercent() {
		return freePercent;
	}

	final boolean load() {
		FileStore fs;
		try {
			fs = Files.getFileStore(path);
		} catch (IOException e) {
			Directory.LOG.d("Failed to read file store of " + path);
			return false;
		}
		if (FeatureFlags.isWindows()) {
			if (NetworkShares.isNetworkShare(path.toFile())) {
				fileSystemName = "Network share";
			} else {
				fileSystemName = fs.name();
			}
		} else {
			// The name is kept only on Windows; elsewhere it is null.
			fileSystemName = null;
		}
		try {
			long free = fs.getUsableSpace();
			long size = fs.getTotalSpace();

			// A zero total would divide by zero below, so such stores count as not loaded.
			if (size == 0) {
				return false;
			}
			// Usable space counts: 25 GiB free of 100 GiB gives 25. The division rounds down, so
			// 100 appears only when free equals size.
			freePercent = free == size ? 100 : (int) (free * 100 / size);
			return true;
		} catch (IOException e) {
			Directory.LOG.d("Failed to read file store sizes for " + path);
			return false;
		}
	}
}
