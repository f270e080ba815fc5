package nortania;

import java.util.List;

import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * The open and go-to actions of the file manager.
 */
public final class DirectoryActions {
    /**
     * Moves the keyboard focus to the active panel's path field with its text selected; typing a
     * path and Enter goes there.
     */
    @NotNull
    public static Action createGoTo(@NotNull ToolSettings toolSettings, @NotNull Refresher refresher, @NotNull ActionContext context,
       @NotNull TaskQueue host, @NotNull ProcessEnvironment taskRunner) {
        return new BaseAction(context) {
            {
                init();
            }

            @Override
            protected void execute(@NotNull ActionContext context) {
                final Text pathText = context.getActivePanel().getPathText();
                pathText.setFocus();
                pathText.selectAll();
            }
        };
    }

    /**
     * Opens the entry under the cursor: a folder, "..", or an archive is shown in the panel; any
     * other file is opened with the first external tool that applies to it.
     */
    @NotNull
    public static Action createOpen(@NotNull ToolSettings toolSettings, @NotNull Refresher refresher, @NotNull ActionContext context,
       @NotNull TaskQueue host, @NotNull ProcessEnvironment taskRunner) {
        return new BaseAction(context) {
            {
                init();
            }

            @Override
            protected boolean canExecute(@NotNull ActionContext context) {
                return context.getCurrentEntry() != null;
            }

            @Override
            protected void execute(@NotNull ActionContext context) {
                final EntryInfo entry = context.getCurrentEntry();
                if (entry == null || context.getActivePanel().open(entry)) {
                    return;
                }
                openWithTool(entry, toolSettings, context, taskRunner, host.getDialogOptions());
            }
        };
    }

    private static void openWithTool(@NotNull EntryInfo entry, @NotNull ToolSettings toolSettings, @NotNull ActionContext context,
       @NotNull ProcessEnvironment taskRunner, @NotNull DialogOptions dialogOptions) {
        final Directory directory = context.getCurrentDirectory();
        final CommandLine command = toolSettings.findTool(entry.getName());
        if (directory == null || command == null) {
            ApplicationImages.showNotPossible("Open", "No tool is configured to open '" + entry.getName() + "'.", null, false, dialogOptions);
            return;
        }
        Placeholder.launch(command, null, directory.getPath(), List.of(directory.getDescriptor(entry).toString()), taskRunner, dialogOptions);
    }
}
