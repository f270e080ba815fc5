/*
 * Action started from the attribute editor that writes the edited attributes to the selected
 * entry's path as a job on the handler's task queue, using the handler's file operations and error
 * reporting.
 */
package nortania;

import java.io.IOException;

/**
 * Applies the edited attributes on the executor. fileOps.finish() runs on the UI thread afterwards,
 * even when applying failed.
 */
class AttributesApplyTask extends AbstractAction {
	final AttributeWork attributesTask;
	final Directory sourceDirectory;
	final EntryInfo sourceEntry;
	final FileAttributesTask handler;

	AttributesApplyTask(FileAttributesTask handler, AttributeWork attributesTask, Directory sourceDirectory, EntryInfo entry) {
		this.handler = handler;
		this.attributesTask = attributesTask;
		this.sourceDirectory = sourceDirectory;
		this.sourceEntry = entry;
	}

	@Override
	protected void run() {
		// The applier is fetched on the thread running this action, before the job is queued.
		AttributeApplier applier = attributesTask.getApplier();
		final FileAttributesTask outer = handler;
		outer.executor.execute(() -> {
			try {
				// The path is resolved inside the job, against the directory and entry captured at
				// construction.
				applier.run(sourceDirectory.resolvePath(sourceEntry), outer.fileOps);
			} catch (IOException e) {
				outer.reportFailure(e, "Failed to set attributes for '" + sourceEntry.getName() + "'.");
			}
			SwtBootstrap.syncExec(outer.fileOps::finish, outer.executor);
		});
	}
}
