package nortania;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.common.io.FileDialogs;

/**
 * A "..." button beside a text input that opens a file (or folder) chooser and enters the chosen
 * path into the input. The chooser starts at the input's path, else at the file given to setFile.
 */
public class FileChooserField {
	private final FileDialogs dialogs;
	private final boolean directory;
	@Nullable
	private File file;
	@Nullable
	private Button button;

	/**
	 * Hands the choosers the application's background executor, once at start.
	 */
	public static void register(@NotNull final ProcessEnvironment processEnvironment) {
	}

	/**
	 * directory: choose a folder instead of a file.
	 */
	public FileChooserField(@NotNull final FileDialogs dialogs, final boolean directory) {
		this.dialogs = dialogs;
		this.directory = directory;
	}

	public void setFile(@Nullable final File file) {
		this.file = file;
	}

	/**
	 * Puts the button beside target (a Text or Combo) in target's parent, which must use a
	 * GridLayout, and lets it fill target.
	 */
	public void setTarget(@NotNull final Control target) {
		final Composite parent = target.getParent();
		if (parent.getLayout() instanceof GridLayout) {
			((GridLayout) parent.getLayout()).numColumns++;
		}
		button = new Button(parent, SWT.PUSH);
		button.setText("...");
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		button.addListener(SWT.Selection, e -> choose(target));
	}

	private void choose(@NotNull final Control target) {
		final String current = getText(target);
		File start = current.isEmpty() ? file : new File(current);
		if (start != null && !start.isAbsolute() && file != null) {
			start = new File(file, current);
		}
		final File chosen = directory ? dialogs.chooseDirectory(target.getShell(), start) : dialogs.chooseFile(target.getShell(), start, true);
		if (chosen != null) {
			file = chosen;
			setText(target, chosen.getPath());
		}
	}

	private static String getText(final Control target) {
		if (target instanceof Combo) {
			return ((Combo) target).getText();
		}
		if (target instanceof Text) {
			return ((Text) target).getText();
		}
		return "";
	}

	private static void setText(final Control target, final String text) {
		if (target instanceof Combo) {
			((Combo) target).setText(text);
		} else if (target instanceof Text) {
			((Text) target).setText(text);
		}
	}
}
