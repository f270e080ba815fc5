package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What a pack job writes: the walk records of the selected files and folders in visit order
 * (FileTreeVisitor fills them), with the number of files and folders.
 */
public final class PackContext {
	final List<FileEntry> entries = new ArrayList<>();
	int fileCount;
	int directoryCount;

	/**
	 * Adds path: a file, or a folder with everything below it, named by its file name at the top
	 * of the archive. An unreadable entry ends the walk with its IOException.
	 */
	public void add(@NotNull final Path path) throws IOException {
		Files.walkFileTree(path, new FileTreeVisitor(this));
	}
}
