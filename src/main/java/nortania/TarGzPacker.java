package nortania;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

/**
 * Writes entries into a gzip-compressed TarArchiveOutputStream that writeArchive creates for each
 * call, like ZipPacker.
 */
class TarGzPacker extends ArchivePacker {
	private TarArchiveOutputStream tarStream;

	public TarGzPacker(PackContext packContext, PackOptions options, PackErrorHandler handler) {
		super(packContext, options, handler);
	}

	@Override
	protected void addDirectoryEntry(String entryName, FileTime timeStamp) throws IOException {
		TarArchiveEntry entry = new TarArchiveEntry(entryName);
		entry.setLastModifiedTime(timeStamp);
		tarStream.putArchiveEntry(entry);
		tarStream.closeArchiveEntry();
	}

	@Override
	protected void addFileEntry(Path file, String entryName, BasicFileAttributes fileAttrs) throws IOException {
		TarArchiveEntry entry = new TarArchiveEntry(entryName);
		entry.setLastModifiedTime(fileAttrs.lastModifiedTime());
		// As in ZipPacker, the size read earlier must still hold when the file is copied.
		entry.setSize(fileAttrs.size());
		tarStream.putArchiveEntry(entry);
		Files.copy(file, tarStream);
		tarStream.closeArchiveEntry();
	}

	@Override
	public boolean writeArchive(Path targetPath, FileOperations fileOps, Cancellation cancellation) {
		OutputStream os = fileOps.openOutput(targetPath);
		boolean success = false;
		try {
			tarStream = new TarArchiveOutputStream(new GzipCompressorOutputStream(os), "UTF-8");
			tarStream.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
			tarStream.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
			success = pack(cancellation);
			return success;
		} catch (IOException e) {
			handler.reportError(targetPath, e);
			return false;
		} finally {
			try {
				// Only closing tarStream writes the tar's end blocks and the gzip trailer.
				if (success) {
					tarStream.close();
				} else {
					os.close();
				}
			} catch (IOException e) {
				Logger.log.e("Failed to close archive " + targetPath, e);
				// A packed archive whose end could not be written is incomplete.
				if (success) {
					handler.reportError(targetPath, e);
					return false;
				}
			}
		}
	}
}
