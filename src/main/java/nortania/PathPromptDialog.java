/*
 * Shows a header, a message and an editable drop-down of suggestions resolved against the base,
 * starting with targetPath selected. The OK button resolves the typed text against getBase and
 * normalizes it; blank or unparsable text yields null, and the Modify listener disables OK while
 * the text stays so. setOkAction opens the dialog and runs the action only when open returned
 * OK_ID and a path was set, after which getResultPath returns it.
 */
package nortania;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the target path of an operation, starting with targetPath and offering the
 * suggestions in a drop-down. A relative answer is resolved against sourcePath when
 * relativeToSource is set, else against targetPath. Setting the OK action opens the prompt; the
 * action runs after the user confirmed and can read the chosen path from getResultPath().
 */
public class PathPromptDialog extends Dialog {
    /**
     * The id open returns for OK; Cancel uses -1.
     */
    private static final int OK_ID = 0;

    private final Path sourcePath;
    private final Path targetPath;
    private final List<Path> suggestions;
    private final boolean relativeToSource;
    private final String header;
    private final String message;
    private final String okText;
    /**
     * Set on each OK press, possibly to null; getResultPath throws while it is null.
     */
    @Nullable
    private Path resultPath;

    public PathPromptDialog(@NotNull Path sourcePath, @NotNull Path targetPath, boolean relativeToSource, @NotNull String title,
            @NotNull String header, @NotNull String message, @NotNull String okText, @NotNull DialogOptions options) {
        this(sourcePath, targetPath, Collections.emptyList(), relativeToSource, title, header, message, okText, options);
    }

    public PathPromptDialog(@NotNull Path sourcePath, @NotNull Path targetPath, @NotNull List<Path> suggestions, boolean relativeToSource,
            @NotNull String title, @NotNull String header, @NotNull String message, @NotNull String okText, @NotNull DialogOptions options) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE, title, options);
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.suggestions = suggestions;
        this.relativeToSource = relativeToSource;
        this.header = header;
        this.message = message;
        this.okText = okText;
    }

    /**
     * Opens the prompt and runs action when the user confirms it.
     */
    public void setOkAction(@NotNull AbstractAction action) {
        // The null check keeps the action from ever running without a chosen path.
        if (open() == OK_ID && resultPath != null) {
            action.invoke();
        }
    }

    /**
     * Same as {@link #setOkAction}.
     */
    public void setOnConfirm(@NotNull AbstractAction action) {
        setOkAction(action);
    }

    /**
     * The confirmed path, absolute when the base was.
     */
    @NotNull
    public Path getResultPath() {
        // Throws until an OK press produced a valid path.
        return Preconditions.checkNotNull(resultPath);
    }

    /**
     * Same as {@link #getResultPath()}.
     */
    @NotNull
    public Path getSelectedPath() {
        return getResultPath();
    }

    /**
     * The directory a relative answer is resolved against.
     */
    @NotNull
    protected Path getBase() {
        return relativeToSource ? sourcePath : targetPath;
    }

    @Override
    protected void layoutShell(@NotNull Shell shell) {
        shell.setLayout(new GridLayout(1, false));
        final Label headerLabel = new Label(shell, SWT.WRAP);
        headerLabel.setText(header);
        final Label messageLabel = new Label(shell, SWT.WRAP);
        messageLabel.setText(message);

        final Combo combo = new Combo(shell, SWT.DROP_DOWN);
        final GridData comboData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        comboData.widthHint = 500;
        combo.setLayoutData(comboData);
        for (Path suggestion : suggestions) {
            // Suggestions appear resolved against the base, e.g. base /home/u and suggestion docs
            // show as /home/u/docs; absolute ones stay unchanged apart from normalizing.
            combo.add(resolve(suggestion.toString()).toString());
        }
        // The initial text is targetPath unresolved and fully selected, so typing replaces it.
        combo.setText(targetPath.toString());
        combo.setSelection(new Point(0, combo.getText().length()));

        final ButtonBar buttonBar = new ButtonBar(shell);
        final ButtonAction okAction = new ButtonAction(this, okText, OK_ID) {
            @Override
            protected void execute() {
                // A null result leaves super.execute uncalled.
                resultPath = toPath(combo.getText());
                if (resultPath != null) {
                    super.execute();
                }
            }
        };
        registerDefault(buttonBar.createButton(okAction, ButtonRole.AFFIRMATION));
        buttonBar.createButton(new ButtonAction(this, "Cancel", -1), ButtonRole.CANCEL);
        final Control bar = buttonBar.buildBar();
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // OK stays enabled only while the text parses; the initial text is not checked before the
        // first edit, because setText ran before this listener was added.
        combo.addListener(SWT.Modify, event -> okAction.setEnabled(toPath(combo.getText()) != null));
    }

    @Nullable
    private Path toPath(String text) {
        // Blank text is refused instead of resolved; an empty string would otherwise resolve to
        // the base itself.
        if (text.trim().isEmpty()) {
            return null;
        }
        try {
            // Paths.get throws InvalidPathException for text the file system rejects, such as a
            // NUL character, which counts as no path.
            return resolve(text);
        } catch (InvalidPathException e) {
            return null;
        }
    }

    private Path resolve(String text) {
        // An absolute argument replaces the base; normalize drops . and .. parts, e.g. base /a
        // with ../b gives /b.
        return getBase().resolve(Paths.get(text)).normalize();
    }
}
