/*
 * Shows a file's four DOS flags as check boxes and turns the user's choices into a write-back
 * step. The constructor records the flags twice, as original and as chosen; the check boxes update
 * chosen, and getApplier compares the two maps so that only flags that differ are written.
 */
package nortania;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.DosFileAttributes;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * DOS flags as check boxes: read-only, hidden, archive and system. The applier writes back only
 * the flags that changed.
 */
final class DosAttributeReader extends AttributeReader {
	/**
	 * Keys are the DOS attribute names, used later with the "dos:" prefix for Files.setAttribute;
	 * insertion order fixes the order of the writes.
	 */
	private final Map<String, Boolean> original = new LinkedHashMap<>();
	private final Map<String, Boolean> chosen = new LinkedHashMap<>();

	DosAttributeReader(DosFileAttributes attributes) {
		original.put("readonly", attributes.isReadOnly());
		original.put("hidden", attributes.isHidden());
		original.put("archive", attributes.isArchive());
		original.put("system", attributes.isSystem());
		chosen.putAll(original);
	}

	@Override
	public void buildControl(ButtonCollector buttons, Composite parent) {
		final Composite box = new Composite(parent, SWT.NONE);
		box.setLayout(new GridLayout(1, false));
		addCheck(box, "readonly", "&Read-only");
		addCheck(box, "hidden", "&Hidden");
		addCheck(box, "archive", "&Archive");
		addCheck(box, "system", "&System");
	}

	private void addCheck(Composite parent, String flag, String text) {
		final Button check = new Button(parent, SWT.CHECK);
		check.setText(text);
		check.setSelection(chosen.get(flag));
		// The choice is kept as it changes, so it outlives the dialog's widgets.
		check.addListener(SWT.Selection, event -> chosen.put(flag, check.getSelection()));
	}

	@Override
	public AttributeApplier getApplier() {
		// The difference is taken when getApplier is called, so boxes ticked after that call are
		// not written.
		final Map<String, Boolean> changed = new LinkedHashMap<>();
		for (Map.Entry<String, Boolean> entry : chosen.entrySet()) {
			if (!entry.getValue().equals(original.get(entry.getKey()))) {
				changed.put(entry.getKey(), entry.getValue());
			}
		}
		return (path, fileOps) -> {
			for (Map.Entry<String, Boolean> entry : changed.entrySet()) {
				// Each changed flag is set on the path itself, not on a link's target, and fileOps
				// hears about the path once after all writes; an IOException ends the loop with
				// the remaining flags unwritten.
				Files.setAttribute(path, "dos:" + entry.getKey(), entry.getValue(), LinkOption.NOFOLLOW_LINKS);
			}
			fileOps.touched(path);
		};
	}
}
