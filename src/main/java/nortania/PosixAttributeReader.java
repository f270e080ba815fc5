/*
 * Shows POSIX permissions as a grid of check boxes over a mutable copy of the given set. Each box
 * adds or removes its permission in that set as it is toggled. getApplier snapshots the set at the
 * moment it is called and returns an applier that sets exactly those permissions on a path, then
 * reports the path to fileOps.touched.
 */
package nortania;

import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * POSIX permissions as a grid of check boxes: read, write and execute for owner, group and
 * others. The applier sets exactly the checked permissions.
 */
final class PosixAttributeReader extends AttributeReader {
	private static final String[] ROWS = {"Owner", "Group", "Others"};
	private static final String[] COLUMNS = {"Read", "Write", "Execute"};
	/**
	 * Rows line up with ROWS and columns with COLUMNS, so PERMISSIONS[row][column] belongs to the
	 * box in that cell.
	 */
	private static final PosixFilePermission[][] PERMISSIONS = {
		{PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE},
		{PosixFilePermission.GROUP_READ, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_EXECUTE},
		{PosixFilePermission.OTHERS_READ, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_EXECUTE},
	};

	private final Set<PosixFilePermission> permissions;

	PosixAttributeReader(Set<PosixFilePermission> permissions) {
		// EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, so the empty
		// case starts from noneOf.
		this.permissions = permissions.isEmpty() ? EnumSet.noneOf(PosixFilePermission.class) : EnumSet.copyOf(permissions);
	}

	@Override
	public void buildControl(ButtonCollector buttons, Composite parent) {
		final Composite grid = new Composite(parent, SWT.NONE);
		// One column more than the permissions, for the row names; the empty label fills the
		// top-left corner cell.
		grid.setLayout(new GridLayout(COLUMNS.length + 1, false));
		new Label(grid, SWT.NONE);
		for (String column : COLUMNS) {
			new Label(grid, SWT.NONE).setText(column);
		}
		for (int row = 0; row < ROWS.length; row++) {
			new Label(grid, SWT.NONE).setText(ROWS[row] + ":");
			for (PosixFilePermission permission : PERMISSIONS[row]) {
				final Button check = new Button(grid, SWT.CHECK);
				check.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
				check.setSelection(permissions.contains(permission));
				// The choice is kept as it changes, so it outlives the dialog's widgets.
				check.addListener(SWT.Selection, event -> {
					if (check.getSelection()) {
						permissions.add(permission);
					} else {
						permissions.remove(permission);
					}
				});
			}
		}
	}

	@Override
	public AttributeApplier getApplier() {
		// Copied so that later toggles do not change an applier that has already been handed out.
		final Set<PosixFilePermission> chosen = EnumSet.noneOf(PosixFilePermission.class);
		chosen.addAll(permissions);
		return (path, fileOps) -> {
			Files.setPosixFilePermissions(path, chosen);
			fileOps.touched(path);
		};
	}
}
