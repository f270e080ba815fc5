package nortania;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The window the user works in right now, as far as titles go.
 */
public final class WindowContext {
   /**
    * The title of the active window, or the application's name when none is active; so windows
    * opened for it carry the same title. May be called from any thread.
    */
   @NotNull
   public static String getActiveTitle() {
      final Object title = SwtBootstrap.evaluateSync(() -> {
         final Display display = Display.getCurrent();
         final Shell shell = display != null ? display.getActiveShell() : null;
         return shell != null && !shell.getText().isEmpty() ? shell.getText() : null;
      }, null);
      return title != null ? (String) title : UiStrings.getDisplayName();
   }
}
