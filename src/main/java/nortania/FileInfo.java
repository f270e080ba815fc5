package nortania;

import java.text.DateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * What a message about a file tells about it: its name, size and last change.
 */
public final class FileInfo {
   private final String name;
   private final long size;
   private final long lastModified;

   public FileInfo(@NotNull final String name, final long size, final long lastModified) {
      this.name = name;
      this.size = size;
      this.lastModified = lastModified;
   }

   /**
    * For example "report.txt (1,024 bytes, changed 3/4/25, 10:15 AM)".
    */
   @NotNull
   public String describe() {
      return name + " (" + String.format("%,d", size) + " bytes, changed " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(lastModified)) + ")";
   }
}
