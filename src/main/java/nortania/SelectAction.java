/*
 * Changes the selection of the active panel's table row by row, then fires a Selection event on
 * the table. The pattern-based execute asks for a pattern in a PatternPrompt and stores it in a
 * static field shared by all instances. It parses the pattern into Patterns and selects or
 * deselects the matching rows, depending on add. createInvert and createSelect replace execute to
 * flip or set every row, and both always deselect the parent row. The pattern path leaves the
 * parent row as it is.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds the entries matching a file name pattern the user enters (e.g. "*.txt,*.md") to the
 * selection of the active panel, or removes them from it. The factories give the actions that
 * invert the selection and that select every entry.
 */
public class SelectAction extends BaseAction {
    /**
     * The last pattern, offered again the next time.
     */
    private static String lastPattern = "*";

    /**
     * True selects the matching rows, false deselects them; only the pattern-based execute reads
     * it.
     */
    private final boolean add;
    /**
     * When null, execute builds dialog options from the table's shell.
     */
    @Nullable
    private final DialogOptions dialogOptions;

    public SelectAction(boolean add, ActionContext context, @Nullable DialogOptions dialogOptions) {
        super(context);
        this.add = add;
        this.dialogOptions = dialogOptions;
        init();
    }

    @NotNull
    public static UiAction createInvert(@NotNull ActionContext context) {
        return new SelectAction(false, context, null) {
            @Override
            protected void execute(@NotNull ActionContext context) {
                final Table table = context.getActivePanel().getTable();
                for (int i = 0; i < table.getItemCount(); i++) {
                    // The parent row is deselected even when it was selected, so inverting never
                    // selects it.
                    if (isParent(table.getItem(i))) {
                        table.deselect(i);
                    } else if (table.isSelected(i)) {
                        table.deselect(i);
                    } else {
                        table.select(i);
                    }
                }
                // Example: rows '..', a and b with a selected end with only b selected.
                selectionChanged(table);
            }
        };
    }

    /**
     * Selects every entry but "..".
     */
    @NotNull
    public static UiAction createSelect(@NotNull ActionContext context) {
        return new SelectAction(true, context, null) {
            @Override
            protected void execute(@NotNull ActionContext context) {
                final Table table = context.getActivePanel().getTable();
                for (int i = 0; i < table.getItemCount(); i++) {
                    if (isParent(table.getItem(i))) {
                        table.deselect(i);
                    } else {
                        table.select(i);
                    }
                }
                selectionChanged(table);
            }
        };
    }

    @Override
    protected void execute(@NotNull ActionContext context) {
        final Table table = context.getActivePanel().getTable();
        final String title = add ? "Select" : "Deselect";
        final PatternPrompt prompt = new PatternPrompt(title, add ? "Select the entries whose name matches:" : "Deselect the entries whose name matches:",
                dialogOptions != null ? dialogOptions : new DialogOptions(table.getShell()));
        // 0 is the OK button's code and -1 Cancel's; the table is checked because it may have been
        // disposed while the prompt was open.
        if (prompt.open() != 0 || prompt.pattern == null || table.isDisposed()) {
            return;
        }
        // Stored only after OK, so a cancelled prompt keeps offering the previous pattern.
        lastPattern = prompt.pattern;
        final Patterns patterns = Patterns.parse(prompt.pattern);
        for (int i = 0; i < table.getItemCount(); i++) {
            final TableItem item = table.getItem(i);
            final Object data = item.getData();
            // Rows whose data is not an EntryInfo are left alone. Non-matching rows keep their
            // state, so selecting twice with different patterns adds up.
            if (data instanceof EntryInfo && !isParent(item) && patterns.doesMatch(((EntryInfo) data).getName())) {
                if (add) {
                    table.select(i);
                } else {
                    table.deselect(i);
                }
            }
        }
        selectionChanged(table);
    }

    static boolean isParent(TableItem item) {
        final Object data = item.getData();
        return data instanceof EntryInfo && ((EntryInfo) data).isParentEntry();
    }

    /**
     * Selection changes made here fire no event by themselves; the window learns of them as of a
     * click.
     */
    static void selectionChanged(Table table) {
        // The Event is sent empty, so listeners must not rely on fields such as item or detail.
        table.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Asks for the file name pattern.
     */
    static final class PatternPrompt extends Dialog {
        private final String message;
        @Nullable
        String pattern;

        PatternPrompt(String title, String message, DialogOptions options) {
            super(SWT.DIALOG_TRIM | SWT.RESIZE, title, options);
            this.message = message;
        }

        @Override
        protected void layoutShell(@NotNull Shell shell) {
            shell.setLayout(new GridLayout(1, false));
            new Label(shell, SWT.NONE).setText(message);
            final Combo combo = new Combo(shell, SWT.DROP_DOWN);
            final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
            data.widthHint = 300;
            combo.setLayoutData(data);
            // The last pattern leads the list only when it differs from the two defaults; for
            // example, lastPattern '*.txt' gives '*.txt', '*', '*.*'.
            combo.setItems(lastPattern.equals("*") || lastPattern.equals("*.*") ? new String[]{"*", "*.*"} : new String[]{lastPattern, "*", "*.*"});
            combo.setText(lastPattern);
            final ButtonBar buttonBar = new ButtonBar(shell);
            final ButtonAction okAction = new ButtonAction(this, "OK", 0) {
                @Override
                protected void execute() {
                    // The trimmed text is stored before the base action handles code 0; after
                    // Cancel, pattern stays null, which execute checks.
                    pattern = combo.getText().trim();
                    super.execute();
                }
            };
            registerDefault(buttonBar.createButton(okAction, ButtonRole.AFFIRMATION));
            buttonBar.createButton(new ButtonAction(this, "Cancel", -1), ButtonRole.CANCEL);
            final Control bar = buttonBar.buildBar();
            bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            // OK is disabled while the text is blank.
            combo.addListener(SWT.Modify, event -> okAction.setEnabled(!combo.getText().trim().isEmpty()));
        }
    }
}
