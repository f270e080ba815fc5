/*
 * Shows a list of items in a single-selection SWT table, one column per TextColumn, with a column
 * of buttons beside it. The items live in one backing list; the model view over it redraws the
 * table on each set, add or remove, while moves swap the backing list directly. Adding and editing
 * go through the ItemEditor, which calls back with the new item or after an in-place change. Every
 * change ends in updateButtons, which enables the buttons from the current selection index.
 */
package nortania;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table of items with buttons beside it to add, edit, remove and reorder them; the ItemEditor
 * creates and changes the items. Changes to getModel() show in the table at once. Must be used on
 * the SWT thread.
 */
public class ItemChooser {
  private final ItemEditor editor;
  private final List<TextColumn> columns;
  private final Composite composite;
  private final Table table;
  private final Composite buttonColumn;
  private final List<Button> buttons = new ArrayList<>();
  private final List<Object> items = new ArrayList<>();
  /**
   * Only get, size, set, add(int, Object) and remove(int) are overridden; AbstractList routes
   * add(Object) through add(size(), element), so appends also refresh. Structural changes bump
   * modCount so open iterators fail fast, while set leaves it alone because the size does not
   * change.
   */
  private final List<Object> model = new AbstractList<Object>() {
    @Override
    public Object get(int index) {
      return items.get(index);
    }

    @Override
    public int size() {
      return items.size();
    }

    @Override
    public Object set(int index, Object element) {
      final Object old = items.set(index, element);
      refresh();
      return old;
    }

    @Override
    public void add(int index, Object element) {
      items.add(index, element);
      modCount++;
      refresh();
    }

    @Override
    public Object remove(int index) {
      final Object old = items.remove(index);
      modCount++;
      refresh();
      return old;
    }
  };
  private final Button editButton;
  private final Button removeButton;
  private final Button upButton;
  private final Button downButton;

  public ItemChooser(@NotNull Composite parent, @NotNull ItemEditor editor, @NotNull List<? extends TextColumn> columns) {
    this.editor = editor;
    // The columns are copied, so a later change to the caller's list does not shift the labels
    // that refresh writes by column index.
    this.columns = new ArrayList<>(columns);

    composite = new Composite(parent, SWT.NONE);
    final GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    composite.setLayout(layout);

    table = new Table(composite, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
    table.setHeaderVisible(true);
    final GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
    tableData.widthHint = 450;
    tableData.heightHint = 200;
    table.setLayoutData(tableData);
    // One table column per TextColumn, in the same order refresh uses for setText(i, ...).
    for (TextColumn column : this.columns) {
      final TableColumn tableColumn = new TableColumn(table, SWT.LEFT);
      tableColumn.setText(column.getTitle());
      tableColumn.setWidth(150);
    }

    buttonColumn = new Composite(composite, SWT.NONE);
    buttonColumn.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
    final GridLayout buttonLayout = new GridLayout(1, true);
    buttonLayout.marginWidth = 0;
    buttonLayout.marginHeight = 0;
    buttonColumn.setLayout(buttonLayout);

    // Buttons appear top to bottom in creation order. The Add button is not kept in a field
    // because it is always enabled.
    createButton(Messages.addLabel(), this::addItem);
    editButton = createButton(Messages.editLabel(), this::editSelected);
    removeButton = createButton("Remove", this::removeSelected);
    upButton = createButton("Up", () -> moveSelected(-1));
    downButton = createButton("Down", () -> moveSelected(1));

    table.addListener(SWT.Selection, event -> updateButtons());
    // DefaultSelection, a double-click or Enter on a row, opens the editor the same way the Edit
    // button does.
    table.addListener(SWT.DefaultSelection, event -> editSelected());
    updateButtons();
  }

  @NotNull
  public Control getControl() {
    return composite;
  }

  /**
   * The items; adding, removing or replacing through this list updates the table.
   */
  @NotNull
  public List<Object> getModel() {
    return model;
  }

  /**
   * Replaces all items.
   */
  public void setItems(@NotNull Collection<?> newItems) {
    items.clear();
    items.addAll(newItems);
    refresh();
  }

  /**
   * A copy of the items in their order.
   */
  @NotNull
  public List<Object> getItems() {
    // The copy does not follow later changes to the chooser.
    return Collections.unmodifiableList(new ArrayList<>(items));
  }

  @Nullable
  public Object getSelectedItem() {
    final int index = table.getSelectionIndex();
    return index >= 0 && index < items.size() ? items.get(index) : null;
  }

  /**
   * Adds a button below the standard ones that runs action.
   */
  @NotNull
  public Button addButton(@NotNull Action action) {
    return createButton(String.valueOf(action.getLabel()), action::invoke);
  }

  /**
   * Hands every button to collector, for distinct mnemonics.
   */
  public void addButtonsTo(@NotNull ButtonCollector collector) {
    for (Button button : buttons) {
      collector.add(button);
    }
  }

  /**
   * Shows the items' current labels again, e.g. after an item was changed.
   */
  public void refresh() {
    // A model change can arrive after the table was disposed; then there is nothing to redraw.
    if (table.isDisposed()) {
      return;
    }
    // removeAll drops the selection, so it is restored afterwards through indexOf. That finds the
    // first equal item, and a removed item is no longer found, leaving no selection.
    final Object selected = getSelectedItem();
    table.removeAll();
    for (Object item : items) {
      final TableItem tableItem = new TableItem(table, SWT.NONE);
      for (int i = 0; i < columns.size(); i++) {
        final String label = columns.get(i).getLabel(item);
        tableItem.setText(i, label != null ? label : "");
      }
    }
    final int index = selected != null ? items.indexOf(selected) : -1;
    if (index >= 0) {
      table.select(index);
    }
    updateButtons();
  }

  private Button createButton(@NotNull String label, @NotNull Runnable runnable) {
    final Button button = new Button(buttonColumn, SWT.PUSH);
    button.setText(label);
    button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    button.addListener(SWT.Selection, event -> runnable.run());
    buttons.add(button);
    return button;
  }

  private void updateButtons() {
    // Returns while the buttons do not exist yet or the table is gone.
    if (editButton == null || table.isDisposed()) {
      return;
    }
    final int index = table.getSelectionIndex();
    editButton.setEnabled(index >= 0);
    removeButton.setEnabled(index >= 0);
    upButton.setEnabled(index > 0);
    // Up needs a row above and Down a row below: with 3 items, index 0 disables Up, and index 2
    // disables Down because 2 is not below 3 - 1.
    downButton.setEnabled(index >= 0 && index < items.size() - 1);
  }

  private void addItem() {
    // No template is passed, so the editor starts from empty values. The appender appends through
    // the model, which refreshes, and then selects the new last row.
    editor.add(this, null, item -> {
      model.add(item);
      table.select(items.size() - 1);
      updateButtons();
    });
  }

  private void editSelected() {
    final Object item = getSelectedItem();
    if (item != null) {
      // refresh is the afterEdit callback, so the labels redraw after the editor changed the item
      // in place.
      editor.edit(item, this, this::refresh);
    }
  }

  private void removeSelected() {
    final int index = table.getSelectionIndex();
    if (index >= 0 && index < items.size()) {
      model.remove(index);
      if (!items.isEmpty()) {
        // The selection moves to the row that took the removed one's place or to the new last row:
        // removing index 2 of 3 leaves 2 items and selects min(2, 1) = 1.
        table.select(Math.min(index, items.size() - 1));
      }
      updateButtons();
    }
  }

  private void moveSelected(int delta) {
    final int index = table.getSelectionIndex();
    final int target = index + delta;
    // Does nothing when no row is selected, the first row moves up or the last row moves down.
    if (index < 0 || target < 0 || target >= items.size()) {
      return;
    }
    // The swap bypasses the model, so refresh must be called explicitly. Example: index 1 with
    // delta -1 swaps rows 1 and 0, and row 0 is selected.
    Collections.swap(items, index, target);
    refresh();
    table.select(target);
    updateButtons();
  }
}
