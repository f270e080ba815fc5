package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * One file of a build: where it lies inside the installation, and the name of the file in the
 * update source directory that holds its content.
 */
public final class BundleEntry {
   private final AppBundlePath path;
   private final String fileName;

   public BundleEntry(@NotNull AppBundlePath path, @NotNull String fileName) {
      this.path = path;
      this.fileName = fileName;
   }

   /**
    * The place inside the installation, for example "jre" or "lib/nortania.jar".
    */
   @NotNull
   public AppBundlePath getPath() {
      return path;
   }

   /**
    * The content's file name in the update source directory.
    */
   @NotNull
   public String getFileName() {
      return fileName;
   }

   @Override
   public String toString() {
      return path + " <- " + fileName;
   }
}
