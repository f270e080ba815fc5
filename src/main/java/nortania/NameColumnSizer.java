package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps column 0 filling the client width left over by the other columns, but never below a
 * minimum.
 */
final class NameColumnSizer implements TableCustomizer {
	private static final OptionKey minWidthOption = new @Option(
		key = "fileManager.minNameColumnWidth",
		def = 150,
		needsRestart = false,
		desc = "This value defines the minimum width of the name column."
	) MinNameColumnWidthOption();

	public NameColumnSizer(TableRegistry registry) {
		if (FeatureFlags.isGtk()) {
			registry.register(new NameColumnFilter(this, ""));
		}
	}

	@Override
	public void customize(@NotNull Table table, @NotNull TableSettings settings) {
		Listener resizeListener = e -> {
			resizeNameColumn(table);
		};

		table.addListener(SWT.Resize, resizeListener);
		for (int i = 0, lastColumn = table.getColumnCount() - 1; i <= lastColumn; i++) {
			TableColumn column = table.getColumn(i);
			if (i == 0) {
				// The name column is not resized by the user.
				column.setResizable(false);
			} else if (FeatureFlags.isGtk() && i == lastColumn) {
				// The last column is kept at minimal width.
				column.setWidth(1);
			} else {
				// Resizing any middle column recomputes the name column.
				column.addListener(SWT.Resize, resizeListener);
			}
		}

		if (!FeatureFlags.isWindows()) {
			table.addListener(
				SWT.Paint,
				new TablePaintListener(this, table)
			);
		}
	}

	private void resizeNameColumn(Table table) {
		Rectangle rect = table.getClientArea();

		TableColumn[] columns = table.getColumns();

		// This holds the column count. The loop below skips column 0.
		int columnCount = columns.length;

		int nameSize = rect.width;
		for (int i = 1; i < columnCount; i++) {
			// The last column counts with a width of 1.
			nameSize -= FeatureFlags.isGtk() && i == columnCount - 1 ? 1 : columns[i].getWidth();
		}

		// The option is in pixels: width 900 and option 150 give max(300, 150) = 300.
		int minSize = Math.max(
			rect.width / 3,
			minWidthOption.getValue()
		);
		if (nameSize < minSize) {
			// Minimum size of the name column.
			nameSize = minSize;
		}

		TableColumn nameColumn = columns[0];
		// The width is set and the table redrawn only when the value actually changes.
		if (nameColumn.getWidth() != nameSize) {
			nameColumn.setWidth(nameSize);
			table.redraw();
		}
	}
}
