/*
 * Readable content of the single entry a GzFileSystem presents: each stream decompresses the
 * owner's gz file from its start, and readInto copies it to a path using the entry's recorded
 * size.
 */
package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.SneakyThrows;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.jetbrains.annotations.NotNull;

class GzFileEntry implements ContentSource {
	final String name;
	final EntryInfo entry;
	final GzFileSystem owner;

	GzFileEntry(GzFileSystem owner, String name, EntryInfo entry) {
		this.owner = owner;
		this.name = name;
		this.entry = entry;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	@SneakyThrows
	public @NotNull InputStream createStream() {
		return new GzipCompressorInputStream(Files.newInputStream(owner.archive));
	}

	@Override
	public void readInto(@NotNull Path path, @NotNull FileOperations fileOps, @NotNull PackOptions options, @NotNull Cancellation cancellation) throws IOException {
		// The stream is closed here, and each call opens and decompresses the file again.
		try (InputStream stream = createStream()) {
			CopyAll.copy(stream, entry.getSize(), path, fileOps, options, cancellation);
		}
	}

	@Override
	public long length() {
		// The size is the one recorded in the entry, not a count of decompressed bytes.
		return entry.getSize();
	}

	@Override
	public void close() {
	}
}
