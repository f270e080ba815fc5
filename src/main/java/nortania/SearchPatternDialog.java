/*
 * Dialog page that asks for a search pattern and whether the search is case sensitive. It starts
 * from the given pattern and ignoreCase flag and checks the pattern field through validate. On OK,
 * it writes the field text and the inverted checkbox state back into pattern and ignoreCase, which
 * the confirm action then reads.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SearchPatternDialog extends WizardPage implements InputValidator
{
  private LabeledTextField patternField;
  private CheckBoxField caseSensitiveBox;
  @Nullable
  String pattern;
  boolean ignoreCase;

  public SearchPatternDialog(@Nullable final String pattern, final boolean ignoreCase, final DialogOptions dialogOptions)
  {
    super(SWT.DIALOG_TRIM | SWT.RESIZE, "fmViewerSearch", "Search", "Enter the search pattern.", dialogOptions);

    this.pattern = pattern;
    this.ignoreCase = ignoreCase;

    setShellTitle("Search");
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull final Composite parent)
  {
    final Composite patternGroup = ControlUtil.createComposite(parent);

    this.patternField = new LabeledTextField("Pattern", false, patternGroup);
    this.patternField.setColumns(20);
    this.patternField.setText(this.pattern);

    this.caseSensitiveBox = new CheckBoxField(CommonTexts.getCaseSensitiveLabel(), patternGroup);
    // The checkbox shows case sensitivity, which is the inverse of ignoreCase.
    this.caseSensitiveBox.setSelected(!this.ignoreCase);

    getEditorChecker().registerCheckingEditor(this.patternField, this);
    this.patternField.addListener(inputListener);
    this.caseSensitiveBox.addListener(inputListener);

    final TableGrid grid = TableGrid.create(patternGroup);
    grid.addColumn();
    grid.addLabelGapColumn();
    grid.addFillColumn();

    // The labeled field is placed from column 0, and the checkbox goes in column 2 so it lines up
    // with the text part, right of the label gap.
    grid.addComposite(this.patternField, grid.addRow(), 0);
    grid.addGapRow();
    grid.addWidget(this.caseSensitiveBox, grid.addRow(), 2);

    return patternGroup;
  }

  @Override
  public void validate(@NotNull final FieldEvent event) throws ValidationException
  {
    // Only the pattern field is checked: a null valid text rejects the input, and events from
    // other fields pass.
    if(event==this.patternField)
    {
      final String text = this.patternField.getValidText();
      if(text==null)
      {
        throw new ValidationException();
      }
    }
  }

  @Override
  protected void onOk()
  {
    // The values are stored before super.onOk runs, so they are in place for anything that runs
    // during it.
    this.pattern = this.patternField.getText();
    this.ignoreCase = !this.caseSensitiveBox.isSelected();

    super.onOk();
  }
}
