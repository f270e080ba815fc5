package nortania;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Creates a new empty file in the current directory under a name the user enters. An existing
 * file is left as it is.
 */
public final class EditNewAction extends CreateDirAction {
    public EditNewAction(ActionContext context, TaskQueue host, FileOperations fileOps) {
        super(context, host, fileOps, "New File", "New File.txt", "file");
    }

    @Override
    protected void create(Path target) throws IOException {
        if (!Files.exists(target)) {
            final Path parent = target.getParent();
            if (parent != null) {
                fileOps.createDirectories(parent);
            }
            try (OutputStream out = fileOps.openOutput(target)) {
                // Created empty.
            }
        }
    }
}
