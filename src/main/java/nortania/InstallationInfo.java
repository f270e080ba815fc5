package nortania;

/**
 * What an installation tells about itself: the build it holds.
 */
public final class InstallationInfo {
   private final int build;

   public InstallationInfo(int build) {
      this.build = build;
   }

   public int getBuild() {
      return build;
   }
}
