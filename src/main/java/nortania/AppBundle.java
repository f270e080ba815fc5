package nortania;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The control file of a build: which files make up the installation and where the start program
 * of each architecture lies. The file is UTF-8 text of "key=value" lines; "#" starts a comment:
 * <pre>
 * version=3.5.2
 * build=1234
 * primaryArch=bin/nortania.sh
 * secondaryArch=bin/nortania.sh
 * entry=jre-linux-x64.tar.gz jre
 * entry=nortania-1234.jar lib/nortania.jar
 * </pre>
 * An entry names the content file in the update source directory, a space, then its path inside
 * the installation. untilDate (yyyy-mm-dd) optionally limits how long the build is offered.
 */
public final class AppBundle {
   private final String version;
   private final int build;
   private final String primaryArch;
   private final String secondaryArch;
   @Nullable
   private final LocalDate untilDate;
   private final List<BundleEntry> entries;

   private AppBundle(String version, int build, String primaryArch, String secondaryArch, @Nullable LocalDate untilDate, List<BundleEntry> entries) {
      this.version = version;
      this.build = build;
      this.primaryArch = primaryArch;
      this.secondaryArch = secondaryArch;
      this.untilDate = untilDate;
      this.entries = Collections.unmodifiableList(entries);
   }

   /**
    * Reads a control file; a missing build number or a malformed line throws.
    */
   @NotNull
   public static AppBundle read(@NotNull InputStream stream) throws IOException {
      String version = "";
      int build = -1;
      String primaryArch = "";
      String secondaryArch = "";
      LocalDate untilDate = null;
      final List<BundleEntry> entries = new ArrayList<>();
      final BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
      int lineNumber = 0;
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
         lineNumber++;
         line = line.trim();
         if (line.isEmpty() || line.startsWith("#")) {
            continue;
         }

         final int equals = line.indexOf('=');
         if (equals <= 0) {
            throw new IOException("Malformed control file line " + lineNumber + ": " + line);
         }
         final String key = line.substring(0, equals).trim();
         final String value = line.substring(equals + 1).trim();
         try {
            switch (key) {
               case "version":
                  version = value;
                  break;
               case "build":
                  build = Integer.parseInt(value);
                  break;
               case "primaryArch":
                  primaryArch = value;
                  break;
               case "secondaryArch":
                  secondaryArch = value;
                  break;
               case "untilDate":
                  untilDate = LocalDate.parse(value);
                  break;
               case "entry":
                  final int space = value.indexOf(' ');
                  if (space <= 0) {
                     throw new IOException("Malformed entry in control file line " + lineNumber + ": " + line);
                  }
                  entries.add(new BundleEntry(AppBundlePath.of(value.substring(space + 1).trim()), value.substring(0, space)));
                  break;
               default:
                  // keys of later formats are skipped
                  break;
            }
         } catch (NumberFormatException | DateTimeParseException e) {
            throw new IOException("Malformed control file line " + lineNumber + ": " + line, e);
         }
      }

      if (build < 0) {
         throw new IOException("Control file names no build.");
      }
      return new AppBundle(version, build, primaryArch, secondaryArch, untilDate, entries);
   }

   @NotNull
   public String getVersion() {
      return version;
   }

   public int getBuild() {
      return build;
   }

   /**
    * The start program (relative to the installation) of the primary architecture.
    */
   @NotNull
   public String getPrimaryArch() {
      return primaryArch;
   }

   /**
    * The start program of the secondary (64-bit) architecture.
    */
   @NotNull
   public String getSecondaryArch() {
      return secondaryArch;
   }

   /**
    * The last day the build is offered, or null when it has no end.
    */
   @Nullable
   public LocalDate getUntilDate() {
      return untilDate;
   }

   @NotNull
   public List<BundleEntry> getEntries() {
      return entries;
   }

   /**
    * The entry at path, or null.
    */
   @Nullable
   public BundleEntry getEntry(@NotNull AppBundlePath path) {
      for (BundleEntry entry : entries) {
         if (entry.getPath().equals(path)) {
            return entry;
         }
      }
      return null;
   }
}
