/*
 * Copies the root's own path to the clipboard and ignores the entry. It does not override
 * canExecute, so unlike the name and full-path variants it needs no current entry.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CopyLocationAction extends CopyPathAction {
    CopyLocationAction(ActionContext context, TaskQueue host) {
        super(context, host);
    }

    @Override
    protected String getPathText(FileRoot file, @Nullable EntryInfo entry) {
        return file.getPath().toString();
    }

    @Override
    protected void executeGeneric(@NotNull Object context) {
        super.copyPathText((ActionContext) context);
    }
}
