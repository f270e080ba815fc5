package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * Opens a real message dialog with details (needs a display, e.g. under xvfb-run) and presses one
 * of its buttons the way a user would.
 */
class MessageDialogTest {
    private static final String TITLE = "Copy";
    private static final String DETAILS = "Details: the target file already exists.";

    @Test
    void messageWithDetailsShowsThemAndReturnsThePressedButton() {
        // The display of the test JVM, kept: message types hold its icons.
        final Display display = com.miratra.nortania.TestSession.display();
        final List<String> shownDetails = new ArrayList<>();
        // Overwrite is dangerous here, so Cancel is the default: pressing Overwrite must win.
        pressWhenOpen(display, "Overwrite", shownDetails, 100);
        assertTrue(ApplicationImages.ask(TITLE, "Overwrite the file 'a.txt'?", DETAILS, "Overwrite", true, new DialogOptions(null)));
        assertEquals(List.of(DETAILS), shownDetails);

        shownDetails.clear();
        pressWhenOpen(display, "Cancel", shownDetails, 100);
        assertFalse(ApplicationImages.ask(TITLE, "Overwrite the file 'a.txt'?", DETAILS, "Overwrite", false, new DialogOptions(null)));
        assertEquals(List.of(DETAILS), shownDetails);
    }

    /**
     * Once the dialog is open, records the texts it shows and presses the button labeled label.
     * Gives up after the given number of tries by closing every window, which ends the dialog.
     */
    private static void pressWhenOpen(Display display, String label, List<String> shownDetails, int tries) {
        display.timerExec(100, () -> {
            for (final Shell shell : display.getShells()) {
                if (shell.isVisible() && TITLE.equals(shell.getText())) {
                    final List<Control> controls = new ArrayList<>();
                    collect(shell, controls);
                    for (final Control control : controls) {
                        if (control instanceof Text) {
                            shownDetails.add(((Text) control).getText());
                        }
                    }
                    for (final Control control : controls) {
                        if (control instanceof Button && label.equals(((Button) control).getText().replace("&", ""))) {
                            // Pressed from the dialog's own event loop, as a click would be.
                            display.asyncExec(() -> control.notifyListeners(SWT.Selection, new Event()));
                            return;
                        }
                    }
                }
            }
            if (tries > 0) {
                pressWhenOpen(display, label, shownDetails, tries - 1);
            } else {
                for (final Shell shell : display.getShells()) {
                    shell.dispose();
                }
            }
        });
    }

    private static void collect(Composite parent, List<Control> into) {
        for (final Control child : parent.getChildren()) {
            into.add(child);
            if (child instanceof Composite) {
                collect((Composite) child, into);
            }
        }
    }
}
