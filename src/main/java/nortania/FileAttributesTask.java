/*
 * Action that opens an attribute editor for the selected entry. copyAttributes reads the entry's
 * DOS attributes on Windows, or its POSIX permissions elsewhere, on the task queue without
 * following links. It then builds the editor on the UI thread. AttributesApplyTask later writes
 * the result back through the same queue and file operations. Read and apply failures are shown in
 * an error dialog.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.DosFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class FileAttributesTask extends AttributeTask {
	final TaskQueue executor;
	final FileOperations fileOps;

	public FileAttributesTask(ActionContext context, TaskQueue executor, FileOperations fileOps) {
		super(context);
		this.executor = executor;
		this.fileOps = fileOps;
		// prepare() runs only after executor and fileOps are assigned.
		prepare();
	}

	@Override
	protected boolean canProcess(@NotNull ActionContext context) {
		// An entry is required; without one copyAttributes has nothing to read.
		return super.canProcess(context) && context.getEntry() != null;
	}

	@Override
	protected void copyAttributes(@NotNull ActionContext context, @NotNull Directory directory) {
		EntryInfo entry = context.getEntry();
		if (entry == null) {
			return;
		}
		// Resolved on the calling thread; only the attribute read runs on the queue.
		Path path = directory.resolvePath(entry);

		executor.execute(() -> {
			final AttributeReader reader;
			try {
				if (FeatureFlags.isWindows()) {
					DosFileAttributes attr = Files.readAttributes(path, DosFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
					reader = new DosAttributeReader(attr);
				} else {
					Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(path, LinkOption.NOFOLLOW_LINKS);
					reader = new PosixAttributeReader(permissions);
				}
			} catch (IOException e) {
				reportFailure(e, "Failed to read attributes for '" + entry.getName() + "'.");
				// After a read failure the editor is not opened.
				return;
			}

			// The editor is created through syncExec because SWT widgets must be built on the UI
			// thread.
			SwtBootstrap.syncExec(() -> {
				AttributeWork propertyTask = new AttributeWork(reader, executor.getDialogOptions());
				propertyTask.start(new AttributesApplyTask(this, propertyTask, directory, entry));
			}, executor);
		});
	}

	/**
	 * Package-private so that AttributesApplyTask reports apply failures the same way.
	 */
	void reportFailure(Exception e, String text) {
		String details = "Details: " + e.getMessage();
		ApplicationImages.showError("Properties", text, details, false, executor.getDialogOptions());
	}
}
