package nortania;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where the updater keeps its files. Below the per-user application data folder (named after the
 * application, like its settings) lie "updater" (the running updater's files) and "updates" (the
 * update sources: content files of downloaded builds). Below "updates" each major version has its
 * update cache: one control file "BUILD.control" per downloaded build (see {@link AppBundle}).
 */
public final class UpdateFiles {
   private static final String CONTROL_SUFFIX = ".control";

   /**
    * The folder below which the updater keeps its files for the application appName:
    * %LOCALAPPDATA%\appName on Windows, ~/Library/Application Support/appName on macOS,
    * ~/.local/share/appName elsewhere. The vendor name is no part of it.
    */
   @NotNull
   public static File resolveDir(@NotNull String appName, @NotNull String vendorName) {
      final File home = new File(System.getProperty("user.home"));
      if (FeatureFlags.isWindows()) {
         final String localAppData = System.getenv("LOCALAPPDATA");
         return new File(localAppData != null ? new File(localAppData) : new File(home, "AppData/Local"), appName);
      } else if (FeatureFlags.isMac()) {
         return new File(home, "Library/Application Support/" + appName);
      } else {
         return new File(home, ".local/share/" + appName);
      }
   }

   /**
    * The update sources: the content files of downloaded builds.
    */
   @NotNull
   public static File resolveSourceDir(@NotNull String appName, @NotNull String vendorName) {
      return new File(resolveDir(appName, vendorName), "updates");
   }

   /**
    * The absolute path of {@link #resolveSourceDir}, as handed to the updater process.
    */
   @NotNull
   public static String getSourcePath(@NotNull String appName, @NotNull String vendorName) {
      return resolveSourceDir(appName, vendorName).getAbsolutePath();
   }

   /**
    * The update cache of one major version: the control files of its downloaded builds.
    */
   @NotNull
   public static File resolveVersionDir(@NotNull String appName, @NotNull String vendorName, @NotNull String majorVersion) {
      return new File(resolveSourceDir(appName, vendorName), majorVersion);
   }

   /**
    * The control file of the newest build in the update cache cacheDir that is at least build, or
    * null when there is none.
    */
   @Nullable
   public static File findCachedBuild(@NotNull File cacheDir, int build) {
      File newest = null;
      int newestBuild = -1;
      final File[] files = cacheDir.listFiles();
      if (files != null) {
         for (File file : files) {
            final int fileBuild = getCachedBuild(file);
            if (fileBuild >= build && fileBuild > newestBuild) {
               newest = file;
               newestBuild = fileBuild;
            }
         }
      }
      return newest;
   }

   /**
    * The build of a control file in an update cache, or -1 when file is none.
    */
   static int getCachedBuild(@NotNull File file) {
      final String name = file.getName();
      if (!file.isFile() || !name.endsWith(CONTROL_SUFFIX)) {
         return -1;
      }
      try {
         return Integer.parseInt(name.substring(0, name.length() - CONTROL_SUFFIX.length()));
      } catch (NumberFormatException e) {
         return -1;
      }
   }

   /**
    * The installation of the running program, which downloaded builds are installed into: the
    * folder of its jar (or its classes folder); on macOS the application bundle (".app") holding it.
    */
   @NotNull
   public static File getInstallationDir() {
      try {
         final File location = new File(UpdateFiles.class.getProtectionDomain().getCodeSource().getLocation().toURI());
         for (File bundle = location; FeatureFlags.isMac() && bundle != null; bundle = bundle.getParentFile()) {
            if (bundle.getName().endsWith(".app")) {
               return bundle;
            }
         }
         return location.isFile() ? location.getParentFile() : location;
      } catch (URISyntaxException | SecurityException | NullPointerException e) {
         return new File(System.getProperty("user.dir"));
      }
   }

   /**
    * Whether the running program can update itself: it runs from an installed jar.
    */
   public static boolean isUpdateSupported() {
      try {
         return new File(UpdateFiles.class.getProtectionDomain().getCodeSource().getLocation().toURI()).isFile();
      } catch (URISyntaxException | SecurityException | NullPointerException e) {
         return false;
      }
   }

   /**
    * The build an installation holds, from its build.properties ("build=1234"). The running
    * installation without that file holds the running build.
    */
   @NotNull
   public static InstallationInfo readInstallationInfo(@NotNull File installationDir) throws IOException {
      final File propertiesFile = new File(installationDir, "build.properties");
      if (!propertiesFile.isFile()) {
         if (installationDir.getAbsoluteFile().equals(getInstallationDir().getAbsoluteFile())) {
            return new InstallationInfo(AppInfo.getInstance().getBuild());
         }
         throw new IOException("'" + propertiesFile.getAbsolutePath() + "' does not exist.");
      }

      final Properties properties = load(propertiesFile);
      try {
         return new InstallationInfo(Integer.parseInt(properties.getProperty("build", "").trim()));
      } catch (NumberFormatException e) {
         throw new IOException("'" + propertiesFile.getAbsolutePath() + "' names no build.", e);
      }
   }

   /**
    * The launcher settings of the running installation (its launcher.properties); empty when it
    * has none. The caller may change the returned copy.
    */
   @NotNull
   public static Properties getInstallProperties() {
      final File propertiesFile = new File(getInstallationDir(), "launcher.properties");
      if (propertiesFile.isFile()) {
         try {
            return load(propertiesFile);
         } catch (IOException e) {
            Log.getLogger().warn("Could not read " + propertiesFile, e);
         }
      }
      return new Properties();
   }

   /**
    * The jars the updater process runs on: the content files in the update sources of the served
    * build's ".jar" entries, with the build's version text.
    */
   @NotNull
   public static UpdateResult<List<File>> loadUpdaterJars(@NotNull File controlFile, @NotNull File sourceDir, @NotNull Properties installProperties) throws IOException {
      final AppBundle bundle;
      try (InputStream stream = new FileInputStream(controlFile)) {
         bundle = AppBundle.read(stream);
      }
      final List<File> jars = new ArrayList<>();
      for (BundleEntry entry : bundle.getEntries()) {
         final File jar = new File(sourceDir, entry.getFileName());
         if (entry.getPath().getPath().endsWith(".jar")) {
            if (!jar.isFile()) {
               throw new IOException("'" + jar.getAbsolutePath() + "' does not exist.");
            }
            jars.add(jar);
         }
      }
      return new UpdateResult<>(bundle.getVersion(), jars);
   }

   private static Properties load(File file) throws IOException {
      final Properties properties = new Properties();
      try (InputStream stream = new FileInputStream(file)) {
         properties.load(stream);
      }
      return properties;
   }
}
