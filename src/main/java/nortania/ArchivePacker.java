package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the entries of a PackContext into an archive. writeArchive opens the archive and calls
 * pack, which hands each folder and file to the subclass's add methods with progress, cancel checks
 * and the error prompt.
 */
public abstract class ArchivePacker {
	protected final PackContext packContext;
	protected final PackOptions options;
	protected final PackErrorHandler handler;

	protected ArchivePacker(@NotNull final PackContext packContext, @NotNull final PackOptions options, @NotNull final PackErrorHandler handler) {
		this.packContext = packContext;
		this.options = options;
		this.handler = handler;
	}

	/**
	 * Adds a folder entry; entryName ends with "/".
	 */
	protected abstract void addDirectoryEntry(String entryName, FileTime timeStamp) throws IOException;

	protected abstract void addFileEntry(Path file, String entryName, BasicFileAttributes fileAttrs) throws IOException;

	/**
	 * Writes the whole archive to targetPath; false when cancelled or stopped after an error.
	 */
	public abstract boolean writeArchive(Path targetPath, FileOperations fileOps, Cancellation cancellation);

	/**
	 * Adds every entry in order. A failed entry asks the user through the error handler, who may
	 * skip it or stop. False when stopped or cancelled.
	 */
	protected boolean pack(@NotNull final Cancellation cancellation) {
		final int total = packContext.fileCount;
		int done = 0;
		options.setProgress(0, total);
		for (final FileEntry entry : packContext.entries) {
			if (cancellation.isCancelled()) {
				return false;
			}
			try {
				if (entry.kind == EntryKind.DirIn) {
					addDirectoryEntry(entry.location.getPath() + "/", entry.attributes.lastModifiedTime());
				} else if (entry.kind == EntryKind.File) {
					options.setText("Packing " + entry.location.getPath());
					addFileEntry(entry.path, entry.location.getPath(), entry.attributes);
					options.setProgress(++done, total);
				}
			} catch (IOException e) {
				if (!handler.handleError(entry.path, e)) {
					return false;
				}
			}
		}
		return true;
	}
}
