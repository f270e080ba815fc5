/*
 * Builds the File Manager preferences page with three check boxes for bracketed directories, a
 * separate extension column and compact sizes, and copies their states from and to ViewSettings.
 * The check box fields are created only in createControl, so registerButtons, load and save all
 * need it to have run first.
 */
package nortania;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class FileManagerSettingsPage implements PreferencesPage {
  private CheckBoxField showBrackets;
  private CheckBoxField extensionColumn;
  private CheckBoxField compactSize;

  @Override
  public String getTitle() {
    return "File Manager";
  }

  @NotNull
  @Override
  public Control createControl(@NotNull final Composite parent) {
    final Composite composite = ControlUtil.createComposite(parent);

    showBrackets = new CheckBoxField("Directories in [brackets]", composite);
    extensionColumn = new CheckBoxField("Extension in separate column", composite);
    compactSize = new CheckBoxField("Size in compact form", composite);

    // Three columns: labels in column 0, a gap in column 1 and the check boxes in the fill column
    // 2.
    final TableGrid grid = TableGrid.create(composite);
    grid.addColumn();
    grid.addLabelGapColumn();
    grid.addFillColumn();

    // The Show label and the first check box share one row; lastRowIndex reuses the row addRow
    // just created.
    grid.addControl(LabelFactory.createLabel("Show", composite), grid.addRow(), 0);
    grid.addWidget(showBrackets, grid.lastRowIndex(), 2);
    // Gap rows separate the following check boxes, which sit in column 2 with no label of their
    // own.
    grid.addGapRow();
    grid.addWidget(extensionColumn, grid.addRow(), 2);
    grid.addGapRow();
    grid.addWidget(compactSize, grid.addRow(), 2);

    return composite;
  }

  @Override
  public void registerButtons(@NotNull final ButtonCollector buttonCollector) {
    showBrackets.addTo(buttonCollector);
    extensionColumn.addTo(buttonCollector);
    compactSize.addTo(buttonCollector);
  }

  public void load(final ViewSettings settings) {
    showBrackets.setSelected(settings.isShowDirsInBrackets());
    extensionColumn.setSelected(settings.isShowExtensionSeparately());
    compactSize.setSelected(settings.isShowCompactSize());
  }

  public void save(final ViewSettings settings) {
    settings.setShowDirsInBrackets(showBrackets.isSelected());
    settings.setShowExtensionSeparately(extensionColumn.isSelected());
    settings.setShowCompactSize(compactSize.isSelected());
  }
}
