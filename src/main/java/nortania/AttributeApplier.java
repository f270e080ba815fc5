/*
 * Callback that writes edited attributes back to a path through the given file operations.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;

interface AttributeApplier {
	void run(Path path, FileOperations fileOps) throws IOException;
}
