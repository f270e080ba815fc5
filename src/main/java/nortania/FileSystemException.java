package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * A state that cannot happen unless the program has a bug; the UI framework's name for
 * {@link InternalException}. Not java.nio's checked exception of the same name.
 */
public class FileSystemException extends InternalException {
    public FileSystemException() {
    }

    public FileSystemException(@Nullable String message) {
        super(message);
    }
}
