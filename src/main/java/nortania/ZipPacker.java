/*
 * Writes packed files into a zip archive: ArchivePacker.pack walks the input and calls the add
 * methods, which write directory and file entries into the stream that writeArchive opens. The
 * stream is a field, so writeArchive must run before any add call.
 */
package nortania;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ZipPacker extends ArchivePacker {
	private ZipOutputStream zipStream;

	public ZipPacker(PackContext packContext, PackOptions options, PackErrorHandler handler) {
		super(packContext, options, handler);
	}

	@Override
	protected void addDirectoryEntry(String entryName, FileTime timeStamp) throws IOException {
		ZipEntry entry = new ZipEntry(entryName);
		entry.setLastModifiedTime(timeStamp);
		zipStream.putNextEntry(entry);
		zipStream.closeEntry();
	}

	@Override
	protected void addFileEntry(Path file, String entryName, BasicFileAttributes fileAttrs) throws IOException {
		ZipEntry entry = new ZipEntry(entryName);
		entry.setLastModifiedTime(fileAttrs.lastModifiedTime());
		// The size is set up front from the attributes; if the file's length changes while
		// copying, ZipOutputStream throws on closeEntry.
		entry.setSize(fileAttrs.size());
		zipStream.putNextEntry(entry);
		Files.copy(file, zipStream);
		zipStream.flush();
		zipStream.closeEntry();
	}

	@Override
	public boolean writeArchive(Path targetPath, FileOperations fileOps, Cancellation cancellation) {
		OutputStream os = fileOps.openOutput(targetPath);
		zipStream = new ZipOutputStream(os);
		boolean success = false;
		try {
			success = pack(cancellation);
			return success;
		} finally {
			try {
				// Only a successful pack writes the zip's central directory via zipStream.close;
				// otherwise only the raw stream is closed, leaving an unfinished file.
				if (success) {
					zipStream.close();
				} else {
					os.close();
				}
			} catch (IOException e) {
				Logger.log.e("Failed to close archive " + targetPath, e);
				// A packed archive whose end could not be written is incomplete.
				if (success) {
					handler.reportError(targetPath, e);
					// Returning from the finally block replaces the earlier success result with
					// false.
					return false;
				}
			}
		}
	}

}
