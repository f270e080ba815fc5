/*
 * Lays out a wrapping message, a single-selection table of the given columns and rows, and a
 * button bar with one button per label. Each button's ButtonAction gets the button's index; index
 * 0 is the affirming default, and the others get the cancel role. handleClose records the selected
 * row before the base class handles the close, and a double-click on a row closes through the same
 * path with id 0.
 */
package nortania;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows rows of texts in a table below a message. open() returns the index of the pressed button,
 * the first being the default one that a double-click on a row presses too; getSelectionIndex()
 * tells the row selected then. With widths given, the column widths are kept there.
 */
public final class TableDialog extends Dialog {
    private final String message;
    private final String[] columns;
    private final List<String[]> rows;
    @Nullable
    private final ColumnWidthSettings widths;
    private final String[] buttons;
    private Table table;
    /**
     * Stays -1 until handleClose runs, and stays -1 if no row is selected then.
     */
    private int selection = -1;

    public TableDialog(@NotNull String title, @NotNull String message, @NotNull String[] columns, @NotNull List<String[]> rows,
            @Nullable ColumnWidthSettings widths, @NotNull DialogOptions options, @NotNull String... buttons) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE, title, options);
        this.message = message;
        this.columns = columns;
        this.rows = rows;
        this.widths = widths;
        this.buttons = buttons;
    }

    public int getSelectionIndex() {
        return selection;
    }

    @Override
    protected void handleClose(int id) {
        // Read before the close is passed on, so getSelectionIndex can report it after open
        // returns.
        selection = table.getSelectionIndex();
        super.handleClose(id);
    }

    @Override
    protected void layoutShell(@NotNull Shell shell) {
        shell.setLayout(new GridLayout(1, false));
        new Label(shell, SWT.WRAP).setText(message);
        table = new Table(shell, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        table.setHeaderVisible(true);
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Asks for a table about 600 by 200 pixels at first; FILL with grab lets it take the extra
        // space when the resizable shell grows.
        data.widthHint = 600;
        data.heightHint = 200;
        table.setLayoutData(data);
        for (String column : columns) {
            new TableColumn(table, SWT.LEFT).setText(column);
        }
        for (String[] row : rows) {
            new TableItem(table, SWT.NONE).setText(row);
        }
        // Columns are first packed to their header and cell texts; stored widths installed
        // afterwards override this, so this order keeps user widths.
        for (TableColumn column : table.getColumns()) {
            column.pack();
        }
        if (widths != null) {
            // The registry's settings are named by the shell's text, so dialogs with the same
            // title share their stored column widths.
            widths.install(new TableRegistry(table, new TableSettings(shell.getText())));
        }
        // A default selection on a row, such as a double-click, acts like pressing the first
        // button and closes with 0.
        table.addListener(SWT.DefaultSelection, event -> handleClose(0));
        final ButtonBar buttonBar = new ButtonBar(shell);
        for (int i = 0; i < buttons.length; i++) {
            // With buttons "Open" and "Cancel", "Open" gets index 0, the affirmation role and the
            // default; "Cancel" gets index 1 and the cancel role.
            final Button button = buttonBar.createButton(new ButtonAction(this, buttons[i], i), i == 0 ? ButtonRole.AFFIRMATION : ButtonRole.CANCEL);
            if (i == 0) {
                registerDefault(button);
            }
        }
        buttonBar.buildBar().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }
}
