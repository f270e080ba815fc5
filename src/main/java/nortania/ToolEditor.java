/*
 * Edits one external tool in a dialog with five text fields. showAdd and showEdit store the tool
 * to prefill in initial and then open the dialog, whose createContent fills the fields from it.
 * The name, program and working directory fields are checked by validate as they change. onOk
 * copies the trimmed values into fields, and the confirm action passed to open builds a new
 * ExternalTool from them or updates the given one.
 */
package nortania;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The dialog that creates or changes one external tool: name, file name pattern, program,
 * parameters and working directory. A name and a program are required.
 */
final class ToolEditor extends WizardPage implements InputValidator {
  private final String okLabel;
  private LabeledTextField nameField;
  private LabeledTextField patternField;
  private LabeledTextField commandField;
  private LabeledTextField parametersField;
  private LabeledTextField directoryField;
  @Nullable
  private ExternalTool initial;
  /**
   * The confirmed values, read in onOk while the fields still exist.
   */
  private String name;
  private String pattern;
  private String command;
  private String parameters;
  @Nullable
  private String directory;

  ToolEditor(@NotNull String okLabel, @NotNull String title, @NotNull DialogOptions context) {
    super(SWT.DIALOG_TRIM | SWT.RESIZE, "fmToolEditor", title,
          "Enter the tool's name, the files it applies to and its command line. The parameters may contain "
          + ToolVariable.FILE.getPlaceholder() + ", " + ToolVariable.DIRECTORY.getPlaceholder() + " and "
          + ToolVariable.SELECTION.getPlaceholder() + ".",
          context);
    this.okLabel = okLabel;
    setOkText(okLabel);
  }

  /**
   * Lets the user create a tool, prefilled from template if given, and appends it when confirmed.
   */
  void showAdd(@Nullable ExternalTool template, @NotNull ItemAppender appender) {
    // createContent reads initial to prefill the fields, so it must be set before open; a null
    // template gives empty fields and the pattern "*".
    initial = template;
    open(new AbstractAction(okLabel) {
      @Override
      protected void onConfirm() {
        // Every value comes from the fields onOk filled, with blanks already normalised: pattern
        // "*" and directory null.
        appender.append(new ExternalTool(null, name, pattern, command, parameters, directory));
      }
    });
  }

  /**
   * Lets the user change tool; afterEdit runs when confirmed.
   */
  void showEdit(@NotNull ExternalTool tool, @NotNull Runnable afterEdit) {
    initial = tool;
    open(new AbstractAction(okLabel) {
      @Override
      protected void onConfirm() {
        // A blank directory stays null here rather than becoming new File(""), so the tool keeps
        // no working directory.
        tool.update(name, pattern, new CommandLine(command, parameters), directory != null ? new File(directory) : null);
        afterEdit.run();
      }
    });
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent) {
    final Composite group = ControlUtil.createComposite(parent);

    nameField = new LabeledTextField("Name", false, group);
    nameField.setColumns(40);
    patternField = new LabeledTextField("File names", true, group);
    commandField = new LabeledTextField("Program", false, group);
    parametersField = new LabeledTextField("Parameters", true, group);
    directoryField = new LabeledTextField("Working directory", true, group);

    final ExternalTool tool = initial;
    if (tool != null) {
      nameField.setText(tool.getName());
      patternField.setText(tool.getFileNamePattern());
      commandField.setText(tool.getCommand().getCommand());
      parametersField.setText(tool.getCommand().getParameters());
      directoryField.setText(tool.getWorkingDirectory());
    } else {
      // A new tool starts with "*", the same pattern onOk uses when the field is left blank.
      patternField.setText("*");
    }

    // Only these three fields are checked; the pattern and parameters accept any text.
    getEditorChecker().registerCheckingEditor(nameField, this);
    getEditorChecker().registerCheckingEditor(commandField, this);
    getEditorChecker().registerCheckingEditor(directoryField, this);

    final TableGrid grid = TableGrid.create(group);
    grid.addColumn();
    grid.addLabelGapColumn();
    grid.addFillColumn();
    // The array order is the row order, and a gap row goes before every row but the first, so five
    // fields make five rows and four gaps.
    final LabeledTextField[] fields = {nameField, patternField, commandField, parametersField, directoryField};
    for (int i = 0; i < fields.length; i++) {
      if (i > 0) {
        grid.addGapRow();
      }
      grid.addComposite(fields[i], grid.addRow(), 0);
    }
    nameField.getControl().setFocus();
    return group;
  }

  @Override
  public void validate(@NotNull FieldEvent event) throws ValidationException {
    // The event is compared by identity with each field, so only the field that changed is
    // checked; whitespace-only input such as "  " trims to "" and fails.
    if (event == nameField && nameField.getText().trim().isEmpty()) {
      throw new ValidationException("Enter the tool's name.");
    }
    if (event == commandField && commandField.getText().trim().isEmpty()) {
      throw new ValidationException("Enter the program to run.");
    }
    if (event == directoryField) {
      final String directory = directoryField.getText().trim();
      // A blank directory is allowed; a relative path is checked against the process's current
      // directory.
      if (!directory.isEmpty() && !new File(directory).isDirectory()) {
        throw new ValidationException("The working directory does not exist.");
      }
    }
  }

  @Override
  protected void onOk() {
    name = nameField.getText().trim();
    final String patternText = patternField.getText().trim();
    pattern = patternText.isEmpty() ? "*" : patternText;
    command = commandField.getText().trim();
    // Unlike the other fields, the parameters are not trimmed, so leading and trailing spaces stay
    // part of the command line.
    parameters = parametersField.getText();
    final String directoryText = directoryField.getText().trim();
    directory = directoryText.isEmpty() ? null : directoryText;
    // The values are copied before the base handling runs, while the fields still exist.
    super.onOk();
  }
}
