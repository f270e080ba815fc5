// Small working replacement of the maker's common.io library, written from its callers:
// the platform's file and folder choosers (SWT FileDialog and DirectoryDialog).
package com.miratra.common.io;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileDialogs {
  private static final FileDialogs DEFAULT = new FileDialogs();

  @NotNull
  public static FileDialogs getDefault() {
    return DEFAULT;
  }

  /**
   * Lets the user pick a file, starting at start (a file or a folder); save asks for a file to
   * write, which need not exist. Null when the user cancels.
   */
  @Nullable
  public File chooseFile(@NotNull final Shell parent, @Nullable final File start, final boolean save) {
    final FileDialog dialog = new FileDialog(parent, save ? SWT.SAVE : SWT.OPEN);
    if (start != null) {
      if (start.isDirectory()) {
        dialog.setFilterPath(start.getPath());
      } else {
        if (start.getParent() != null) {
          dialog.setFilterPath(start.getParent());
        }
        dialog.setFileName(start.getName());
      }
    }
    if (save) {
      dialog.setOverwrite(true);
    }
    final String chosen = dialog.open();
    return chosen == null ? null : new File(chosen);
  }

  /**
   * Lets the user pick a folder, starting at start. Null when the user cancels.
   */
  @Nullable
  public File chooseDirectory(@NotNull final Shell parent, @Nullable final File start) {
    final DirectoryDialog dialog = new DirectoryDialog(parent);
    if (start != null) {
      dialog.setFilterPath(start.isDirectory() || start.getParentFile() == null ? start.getPath() : start.getParent());
    }
    final String chosen = dialog.open();
    return chosen == null ? null : new File(chosen);
  }
}
