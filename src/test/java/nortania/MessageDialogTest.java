package nortania;

import static com.miratra.nortania.TestSession.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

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
		display();
		final List<String> shownDetails = new ArrayList<>();
		// Overwrite is dangerous here, so Cancel is the default: pressing Overwrite must win.
		answer(TITLE, "Overwrite", shell -> controls(shell, Text.class).forEach(text -> shownDetails.add(text.getText())));
		assertTrue(ApplicationImages.ask(TITLE, "Overwrite the file 'a.txt'?", DETAILS, "Overwrite", true, new DialogOptions(null)));
		assertEquals(List.of(DETAILS), shownDetails);

		shownDetails.clear();
		answer(TITLE, "Cancel", shell -> controls(shell, Text.class).forEach(text -> shownDetails.add(text.getText())));
		assertFalse(ApplicationImages.ask(TITLE, "Overwrite the file 'a.txt'?", DETAILS, "Overwrite", false, new DialogOptions(null)));
		assertEquals(List.of(DETAILS), shownDetails);
	}
}
