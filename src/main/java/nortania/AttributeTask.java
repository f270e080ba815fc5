package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * An action on the entry under the cursor of a plain directory. Subclasses override one hook set:
 * accepts/unpackNode (started with init()) or canProcess/copyAttributes (started with
 * prepare()). The action runs the hook with the directory the entry lies in.
 */
public abstract class AttributeTask extends BaseAction {
	protected AttributeTask(@NotNull ActionContext context) {
		super(context);
	}

	/**
	 * Same as init(): computes the enabled state and keeps it current.
	 */
	protected final void prepare() {
		init();
	}

	protected boolean accepts(@NotNull ActionContext context) {
		return super.canExecute(context) && context.getCurrentDirectory() != null;
	}

	protected boolean canProcess(@NotNull ActionContext context) {
		return accepts(context);
	}

	protected void unpackNode(@NotNull ActionContext context, @NotNull Directory directory) {
		copyAttributes(context, directory);
	}

	protected void copyAttributes(@NotNull ActionContext context, @NotNull Directory directory) {
	}

	/**
	 * accepts for the context passed as an Object; canExecuteGeneric asks it.
	 */
	protected boolean acceptsObject(@NotNull Object context) {
		return canProcess((ActionContext) context);
	}

	@Override
	protected boolean canExecuteGeneric(@NotNull Object context) {
		return acceptsObject(context);
	}

	@Override
	protected final boolean canExecute(@NotNull ActionContext context) {
		return canProcess(context);
	}

	@Override
	protected final void execute(@NotNull ActionContext context) {
		final Directory directory = context.getCurrentDirectory();
		if (directory != null) {
			unpackNode(context, directory);
		}
	}
}
