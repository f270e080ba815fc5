package nortania;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a task in the background while a progress window shows what it reports. What the task
 * returns is shown afterwards on the UI thread, against the dialog options' window.
 */
public final class ProgressDialogs {
   /**
    * Work done under a progress window; it runs in the background.
    */
   @FunctionalInterface
   public interface Task {
      /**
       * Returns what to show when the work is done (for example an error message), or null.
       */
      @Nullable
      Result run(@NotNull ProgressReporter reporter, @NotNull Cancellation cancellation);
   }

   /**
    * What a finished task leaves to show; called on the UI thread after the window closed.
    */
   @FunctionalInterface
   public interface Result {
      void show(@NotNull DialogOptions options);
   }

   /**
    * Same as {@link #runWithProgress(Task, ProcessEnvironment, ProgressOptions, boolean, boolean, DialogOptions)}
    * with a window titled title.
    */
   public static void runWithProgress(@NotNull Task task, @NotNull ProcessEnvironment environment, @NotNull String title, boolean cancelable, boolean wait,
                                      @NotNull DialogOptions dialogOptions) {
      runWithProgress(task, environment, ProgressOptions.of(title), cancelable, wait, dialogOptions);
   }

   /**
    * Opens the progress window and runs task through environment. With cancelable the window's
    * Cancel button is enabled. With wait the call returns only after the task has ended and its
    * result has been shown, the UI staying responsive meanwhile; otherwise it returns once the
    * window is open. May be called from any thread.
    */
   public static void runWithProgress(@NotNull Task task, @NotNull ProcessEnvironment environment, @NotNull ProgressOptions options, boolean cancelable, boolean wait,
                                      @NotNull DialogOptions dialogOptions) {
      if (!SwtBootstrap.isSwtThread()) {
         SwtBootstrap.syncExec(() -> runWithProgress(task, environment, options, cancelable, wait, dialogOptions));
         return;
      }

      final ProgressWindow window = new ProgressWindow(options.getTitle(), dialogOptions);
      window.open();
      window.setCancellable(cancelable);
      final ProgressReporter reporter = new ProgressReporter() {
         @Override
         public void setText(@NotNull String text) {
            window.setText(text);
         }

         @Override
         public void setProgress(int done, int total) {
            window.setProgress(done, total);
         }
      };

      final boolean[] finished = new boolean[1];
      environment.execute(() -> {
         Result result = null;
         try {
            result = task.run(reporter, window);
         } finally {
            final Result shownResult = result;
            SwtBootstrap.asyncExec(() -> {
               window.close();
               finished[0] = true;
               if (shownResult != null) {
                  shownResult.show(dialogOptions);
               }
            });
         }
      });

      if (wait) {
         final Display display = Display.getCurrent();
         while (!finished[0] && !display.isDisposed()) {
            if (!display.readAndDispatch()) {
               display.sleep();
            }
         }
      }
   }
}
