package nortania;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;

import org.jetbrains.annotations.NotNull;

/**
 * The single-instance lock: an exclusive lock on a file in the settings directory, held while the
 * program runs. The operating system frees it when the process ends, however it ends.
 */
public final class LockFile {
	private final File file;
	private FileChannel channel;
	private FileLock lock;

	public LockFile(@NotNull File file) {
		this.file = file;
	}

	@NotNull
	public File getFile() {
		return file;
	}

	/**
	 * Tries once to take the lock; false when another process holds it.
	 *
	 * @param releaseOnExit also release the lock and delete the file when this JVM exits normally
	 */
	public synchronized boolean tryLock(boolean releaseOnExit) {
		if (lock != null) {
			return true;
		}
		try {
			final File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			channel = FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
			lock = channel.tryLock();
		}
		catch (IOException | OverlappingFileLockException e) {
			lock = null;
		}
		if (lock == null) {
			closeChannel();
			return false;
		}
		if (releaseOnExit) {
			Runtime.getRuntime().addShutdownHook(new Thread(this::release, "lock-release"));
		}
		return true;
	}

	public synchronized void release() {
		if (lock == null) {
			return;
		}
		try {
			lock.release();
		}
		catch (IOException ignored) {
		}
		lock = null;
		closeChannel();
		file.delete();
	}

	private void closeChannel() {
		if (channel != null) {
			try {
				channel.close();
			}
			catch (IOException ignored) {
			}
			channel = null;
		}
	}
}
