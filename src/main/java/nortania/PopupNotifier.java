package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows a short message in a small borderless popup over a control. The popup closes by itself
 * after a few seconds, on a click or when the next one is shown. Must be used on the SWT thread.
 */
public final class PopupNotifier {
  private static final int SHOW_MILLIS = 2500;

  @Nullable
  private Shell popup;

  /**
   * @param warning shows the message in the warning colors instead of the tooltip colors.
   * @param onClose runs once the popup is gone.
   */
  public void show(@NotNull String text, @NotNull PopupPosition position, boolean warning, @NotNull Control control,
                   @NotNull Runnable onClose) {
    close();
    if (control.isDisposed()) {
      onClose.run();
      return;
    }
    final Display display = control.getDisplay();
    final Shell shell = new Shell(control.getShell(), SWT.ON_TOP | SWT.TOOL | SWT.NO_TRIM | SWT.NO_FOCUS);
    final FillLayout layout = new FillLayout();
    layout.marginWidth = 8;
    layout.marginHeight = 4;
    shell.setLayout(layout);
    final Label label = new Label(shell, SWT.CENTER);
    label.setText(text);
    final int background = warning ? SWT.COLOR_YELLOW : SWT.COLOR_INFO_BACKGROUND;
    final int foreground = warning ? SWT.COLOR_BLACK : SWT.COLOR_INFO_FOREGROUND;
    shell.setBackground(display.getSystemColor(background));
    label.setBackground(display.getSystemColor(background));
    label.setForeground(display.getSystemColor(foreground));

    final Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    final Rectangle area = control.getBounds();
    final Point origin = control.getParent() != null
        ? control.getParent().toDisplay(area.x, area.y)
        : new Point(area.x, area.y);
    switch (position) {
      case BOTTOM_HALF:
      default:
        // Centered horizontally, at three quarters of the control's height.
        shell.setBounds(origin.x + (area.width - size.x) / 2, origin.y + area.height * 3 / 4 - size.y / 2, size.x, size.y);
        break;
    }

    shell.addListener(SWT.Dispose, event -> onClose.run());
    label.addListener(SWT.MouseDown, event -> shell.dispose());
    popup = shell;
    shell.setVisible(true);
    display.timerExec(SHOW_MILLIS, () -> {
      if (!shell.isDisposed()) {
        shell.dispose();
      }
    });
  }

  /**
   * Closes the popup shown last, if it is still open.
   */
  public void close() {
    final Shell shell = popup;
    popup = null;
    if (shell != null && !shell.isDisposed()) {
      shell.dispose();
    }
  }
}
