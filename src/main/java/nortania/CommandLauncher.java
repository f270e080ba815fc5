/*
 * Menu action that starts an external program without blocking the caller: execute hands a task to
 * the owner's task runner, and that task launches the prepared argument list through
 * ProcessLauncher with default input and output modes. The command text serves only in the error
 * dialog, which shows the menu label and the failure's message when launching throws.
 */
package nortania;

import com.miratra.util.io.InputMode;
import com.miratra.util.io.LaunchException;
import com.miratra.util.io.OutputMode;
import com.miratra.util.io.ProcessLauncher;

import java.util.List;

class CommandLauncher extends Action {
    private final String commandText;
    private final List arguments;
    final ToolMenuController owner;

    public CommandLauncher(ToolMenuController controller, String label, String commandText, List arguments) {
        super(label);
        owner = controller;
        this.commandText = commandText;
        this.arguments = arguments;
    }

    @Override
    protected void execute() {
        owner.taskRunner.submit(() -> {
            try {
                ProcessLauncher.launch(arguments, null, null, OutputMode.DEFAULT, OutputMode.DEFAULT, InputMode.DEFAULT, false, null, null, owner.taskRunner);
            } catch (LaunchException e) {
                ErrorDialog.show("Open", "Failed to launch command '" + getLabel() + "'.", "Launching the command\n\n" + this.commandText + "\n\nfailed. Details: " + e.getMessage(), false, owner.dialogParent);
            }
        });
    }
}
