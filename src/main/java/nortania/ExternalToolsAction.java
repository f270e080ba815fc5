package nortania;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * The external tools command: works with the actions and tools that source lists, under their
 * menu labels. It pops up the external tools at the pointer; choosing one runs it on the selection.
 */
public final class ExternalToolsAction extends UiAction {
    public static final ToolId ID = ToolId.of("externalTools");

    private final ActionSource source;
    private final DialogOptions dialogOptions;

    public ExternalToolsAction(ActionSource source, FileOptions options, DialogOptions dialogOptions) {
        this.source = source;
        this.dialogOptions = dialogOptions;
    }

    @Override
    protected void execute() {
        final List<Action> tools = new ArrayList<>();
        for (Object action : source.listActions()) {
            if (action instanceof Placeholder) {
                tools.add((Action) action);
            }
        }
        tools.sort(Comparator.comparing(source::labelFor));
        final Shell shell = dialogOptions.getShell();
        final Menu menu = new Menu(shell, SWT.POP_UP);
        for (Action tool : tools) {
            tool.updateEnabledState();
            final MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(source.labelFor(tool));
            item.setEnabled(tool.isAvailable());
            item.addListener(SWT.Selection, event -> tool.invoke());
        }
        menu.addListener(SWT.Hide, event -> shell.getDisplay().asyncExec(menu::dispose));
        menu.setVisible(true);
    }
}
