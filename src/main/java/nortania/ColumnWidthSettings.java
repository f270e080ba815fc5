/*
 * Persists a table's column widths in a preferences list. install applies the stored widths to the
 * registry first. It then saves the registry's current columns when the table is disposed, storing
 * each column as a name plus width and width2x integers.
 */
package nortania;

import java.util.List;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

public final class ColumnWidthSettings {
  private final PreferencesList settings;

  public ColumnWidthSettings(String key, PreferencesNode preferences) {
    settings = preferences.get(key);
  }

  public void install(TableRegistry tableRegistry) {
    tableRegistry.setColumns(loadColumns());
    tableRegistry.getTable().addListener(SWT.Dispose, e -> saveColumns(tableRegistry.getColumns()));
  }
  
  private @NotNull List<ColumnWidth> loadColumns() {
    return settings.load(node -> {
      String name = node.getString("name", null);
      int width = node.getInt("width", 0);
      int width2x = node.getInt("width2x", 0);
      // A record without a name, or with both widths missing or zero, maps to null instead of a
      // column.
      if ((name == null) || ((width == 0) && (width2x == 0))) {
        return null;
      }
      return new ColumnWidth(name, width, width2x);
    });
  }
  
  private void saveColumns(List<ColumnWidth> columns) {
    settings.store(columns, (column, node) -> {
      node.putString("name", column.getName());
      node.putInt("width", column.getWidth());
      node.putInt("width2x", column.getWidth2x());
    });
  }
}
