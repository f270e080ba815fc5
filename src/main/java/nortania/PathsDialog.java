/*
 * Shows a dialog with one text field per label, prefilled from the matching entry of paths, and
 * returns the confirmed paths through the static ask call. The confirm button parses every field
 * into the dialog's own copy of the array, and the dialog closes only once all fields hold usable
 * paths. The Cancel button gives a result that makes ask return null. The paths array is read by
 * label index, so it must be at least as long as labels.
 */
package nortania;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the paths of a compare or merge: one field per path, filled with the paths known so far.
 */
final class PathsDialog extends Dialog {
    private final String[] labels;
    private final Path[] paths;
    private final String okText;

    private PathsDialog(@NotNull String title, @NotNull String[] labels, @NotNull Path[] paths, @NotNull String okText,
            @NotNull DialogOptions options) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE, title, options);
        this.labels = labels;
        // Cloned so that confirming writes into the dialog's copy and leaves the caller's array
        // unchanged.
        this.paths = paths.clone();
        this.okText = okText;
    }

    /**
     * The confirmed paths, absolute, every field filled; null when the user cancelled.
     */
    @Nullable
    static Path[] ask(@NotNull String title, @NotNull String[] labels, @NotNull Path[] paths, @NotNull String okText,
            @NotNull DialogOptions options) {
        final PathsDialog dialog = new PathsDialog(title, labels, paths, okText, options);
        // Zero is the result given to the confirm button's action below; Cancel is given -1, so
        // only a confirmed dialog returns the paths.
        return dialog.open() == 0 ? dialog.paths : null;
    }

    @Override
    protected void layoutShell(@NotNull Shell shell) {
        shell.setLayout(new GridLayout(1, false));
        final PathField[] fields = new PathField[labels.length];
        for (int i = 0; i < labels.length; i++) {
            fields[i] = new PathField(labels[i], shell);
            fields[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            fields[i].setWidthHint(70);
            // A null entry gives the field no starting path.
            fields[i].setText(paths[i] != null ? paths[i].toString() : null);
        }
        final ButtonBar buttonBar = new ButtonBar(shell);
        registerDefault(buttonBar.createButton(new ButtonAction(this, okText, 0) {
            @Override
            protected void execute() {
                // An empty, blank or unparsable field returns before super.execute, so the dialog
                // stays open. Fields before it may already have been written into paths. For
                // example, " a/../b " is trimmed, made absolute under the working directory and
                // normalized to <cwd>/b.
                try {
                    for (int i = 0; i < fields.length; i++) {
                        final String text = fields[i].getText();
                        if (text == null || text.trim().isEmpty()) {
                            return;
                        }
                        paths[i] = Paths.get(text.trim()).toAbsolutePath().normalize();
                    }
                } catch (InvalidPathException e) {
                    return;
                }
                super.execute();
            }
        }, ButtonRole.AFFIRMATION));
        buttonBar.createButton(new ButtonAction(this, "Cancel", -1), ButtonRole.CANCEL);
        buttonBar.buildBar().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }
}
