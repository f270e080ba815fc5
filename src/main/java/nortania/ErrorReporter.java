package nortania;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.time.Instant;

import com.miratra.sc.application.BugReporter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Files reports of failures that were not logged as errors, such as the updater's, with the bug
 * reporter: it keeps them and sends them while the user allows sending.
 */
public final class ErrorReporter {
   private static final ErrorReporter instance = new ErrorReporter();
   private static volatile boolean enabled = true;

   private ErrorReporter() {
   }

   @NotNull
   public static ErrorReporter getInstance() {
      return instance;
   }

   /**
    * Whether a filed report is also logged as a warning (the default); switched off it is only
    * noted in the log, as the updater does for its own failures.
    */
   public static void setEnabled(boolean enabled) {
      ErrorReporter.enabled = enabled;
   }

   /**
    * Writes the report body of failure: its description, the details if any, and its stack
    * trace.
    */
   public static void writeReport(@NotNull Throwable failure, @NotNull Writer writer, @Nullable String details, @NotNull NamedLogger logger) throws IOException {
      writer.write((failure instanceof Describable ? ((Describable) failure).describe() : String.valueOf(failure)) + "\n");
      if (details != null && !details.isEmpty()) {
         writer.write(details + "\n");
      }
      final PrintWriter printer = new PrintWriter(writer);
      failure.printStackTrace(printer);
      printer.flush();
      logger.debug("Report written for " + failure);
   }

   /**
    * Files text, followed by the report of failure if given.
    */
   public void report(@NotNull String text, @Nullable Throwable failure) {
      report(text, -1, null, -1L, failure);
   }

   /**
    * Files text; build (or -1 for the running one), the thread name and the time in milliseconds
    * (or -1 for now) head the report, the report of failure, if given, follows.
    */
   public void report(@NotNull String text, int build, @Nullable String threadName, long time, @Nullable Throwable failure) {
      final StringWriter report = new StringWriter();
      report.write(text.endsWith("\n") ? text : text + "\n");
      report.write("Build: " + (build >= 0 ? build : Log.getBuild()) + "\n");
      if (threadName != null) {
         report.write("Thread: " + threadName + "\n");
      }
      report.write("Time: " + Instant.ofEpochMilli(time >= 0 ? time : System.currentTimeMillis()) + "\n");
      if (failure != null) {
         try {
            writeReport(failure, report, null, Log.getLogger());
         } catch (IOException e) {
            // a StringWriter does not fail
         }
      }

      final String firstLine = text.contains("\n") ? text.substring(0, text.indexOf('\n')) : text;
      if (enabled) {
         Log.getLogger().warn("Reporting: " + firstLine);
      } else {
         Log.getLogger().info("Reporting: " + firstLine);
      }
      BugReporter.report(report.toString());
   }
}
