package nortania;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.Properties;

import com.miratra.common.io.FileUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where updates come from: the update server (its URL is the updateServerUrl property) that
 * downloads fill the update cache from, and the update cache itself, which offers the newest
 * downloaded build. With nothing downloaded it offers nothing.
 */
public class UpdateSource {
   /**
    * The updater.forceUpdate property offers and installs a downloaded build even when it is not
    * newer than the installed one.
    */
   public static final boolean forceUpdate = Environment.getBoolean("updater.forceUpdate", false);
   public static final String DEFAULT_SERVER_URL = "https://www.vendor.example/api/updates/nortania";

   private final String serverUrl;
   private final File sourceDir;
   @Nullable
   private Offer offer;

   public UpdateSource() {
      this(Environment.getString("updateServerUrl", DEFAULT_SERVER_URL), UpdateFiles.resolveSourceDir(UiStrings.getAppName(), UiStrings.getVendorName()));
   }

   public UpdateSource(@NotNull String serverUrl, @NotNull File sourceDir) {
      this.serverUrl = serverUrl;
      this.sourceDir = sourceDir;
   }

   /**
    * Asks the update server for a build newer than request's. The answer names its "build",
    * "version", "majorVersion" and "control" (the name of its control file on the server); it is
    * empty when there is none.
    */
   @NotNull
   public Properties ask(@NotNull UpdateRequest request) throws IOException {
      final Properties answer = new Properties();
      try (InputStream stream = open("?build=" + request.getBuild() + "&majorVersion=" + request.getMajorVersion())) {
         answer.load(stream);
      }
      return answer;
   }

   /**
    * Downloads the build whose control file the server names controlName into the update cache of
    * majorVersion: first the content files, then the control file, so only a complete build is
    * offered.
    */
   public void download(@NotNull String controlName, @NotNull String majorVersion) throws IOException {
      final byte[] control;
      try (InputStream stream = open(controlName)) {
         control = stream.readAllBytes();
      }
      final AppBundle bundle = AppBundle.read(new ByteArrayInputStream(control));
      final File cacheDir = new File(sourceDir, majorVersion);
      FileUtils.createDirectories(cacheDir);
      for (BundleEntry entry : bundle.getEntries()) {
         try (InputStream stream = open(entry.getFileName())) {
            Files.copy(stream, new File(sourceDir, entry.getFileName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
         }
      }
      Files.write(new File(cacheDir, bundle.getBuild() + ".control").toPath(), control);
   }

   private InputStream open(String path) throws IOException {
      return new URL(serverUrl + (serverUrl.endsWith("/") ? "" : "/") + path).openStream();
   }

   /**
    * The newest downloaded build with its version text, or null when the update cache holds none
    * (or only builds whose offer has ended).
    */
   @Nullable
   public synchronized UpdateResult<Integer> getUpdate() {
      offer = findOffer();
      return offer != null ? new UpdateResult<>(offer.bundle.getVersion().isEmpty() ? offer.majorVersion : offer.bundle.getVersion(), offer.bundle.getBuild()) : null;
   }

   /**
    * Hands the offered build to installer; false when there is none.
    */
   public boolean applyUpdate(@NotNull Installer installer) {
      final Offer current;
      synchronized (this) {
         if (offer == null) {
            offer = findOffer();
         }
         current = offer;
      }
      if (current == null) {
         return false;
      }

      Log.getLogger().info("Installing build " + current.bundle.getBuild() + " from " + current.controlFile);
      installer.install(current.bundle.getUntilDate(), current.majorVersion, current.bundle.getBuild());
      return true;
   }

   /**
    * Drops the offered build from the update cache after its installation failed, so it is not
    * offered again on every start; a new download brings it back.
    */
   public synchronized void release() {
      if (offer == null) {
         return;
      }
      Log.getLogger().info("Releasing " + offer.controlFile);
      FileUtils.deleteQuietly(offer.controlFile);
      offer = null;
   }

   @Nullable
   private Offer findOffer() {
      Offer best = null;
      final File[] versionDirs = sourceDir.listFiles(File::isDirectory);
      if (versionDirs == null) {
         return null;
      }

      for (File versionDir : versionDirs) {
         final File controlFile = UpdateFiles.findCachedBuild(versionDir, 0);
         if (controlFile == null) {
            continue;
         }
         try (InputStream stream = new FileInputStream(controlFile)) {
            final AppBundle bundle = AppBundle.read(stream);
            if (bundle.getUntilDate() != null && bundle.getUntilDate().isBefore(LocalDate.now())) {
               Log.getLogger().info("Offer of " + controlFile + " has ended.");
               continue;
            }
            if (best == null || bundle.getBuild() > best.bundle.getBuild()) {
               best = new Offer(versionDir.getName(), controlFile, bundle);
            }
         } catch (IOException e) {
            Log.getLogger().warn("Skipping damaged control file " + controlFile + ": " + e.getMessage());
         }
      }
      return best;
   }

   /**
    * Installs a downloaded build: untilDate is the end of its offer (null for none), majorVersion
    * names its update cache.
    */
   @FunctionalInterface
   public interface Installer {
      void install(@Nullable LocalDate untilDate, @NotNull String majorVersion, int build);
   }

   private static final class Offer {
      final String majorVersion;
      final File controlFile;
      final AppBundle bundle;

      Offer(String majorVersion, File controlFile, AppBundle bundle) {
         this.majorVersion = majorVersion;
         this.controlFile = controlFile;
         this.bundle = bundle;
      }
   }
}
