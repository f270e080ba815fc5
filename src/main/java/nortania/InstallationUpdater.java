/*
 * Prepares and starts a separate updater process that installs a newer cached build over an
 * existing installation, then reads back and cleans up what that process leaves behind. tryUpdate
 * and createUpdateTask choose a build and run upgradeWithProgress inside a progress dialog; that
 * method sets the instance-manager flag and calls performUpgrade. performUpgrade checks that the
 * installation can be written, reads the installation info and the cached control file, and fills
 * the updater directory with "sy-" files: a failure marker, empty failure files, jars, semaphore
 * files and sometimes a copied JRE. It then has the platform launcher start a script in the
 * background. The updater directory is the only state shared with the updater:
 * createUpdaterDirectory writes "sy-failed", markUpdateSuccessful swaps it for "sy-success", and
 * cleanUpUpdaterFiles and reportPendingFailures turn those files back into a result and error
 * reports.
 */
package nortania;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.UserPrincipal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import com.miratra.common.io.ArchiveException;
import com.miratra.common.io.FileUtils;
import com.miratra.sc.application.AppProperties;
import com.miratra.util.io.LaunchException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstallationUpdater {
   /**
    * Used as the title of every dialog that createUpdateTask opens.
    */
   public static final String title = UiStrings.getDisplayName() + " Installation Update";
   /**
    * The lower-cased application name plus "-updater"; any top-level file in the updater directory
    * whose name starts with this is deleted by cleanUpUpdaterFiles.
    */
   static final String updaterPrefix = UiStrings.getAppName().toLowerCase() + "-updater";
   /**
    * Defaults to PlatformFlags.includeClassPath. When true, traceProcessCommand asks for
    * confirmation before a process starts, and the background launch in performUpgrade waits 3600
    * seconds instead of 5 before it releases the caller.
    */
   private static final boolean showConfirmationBeforeExec = Environment.getBooleanProperty("installation.showConfirmationBeforeExec", PlatformFlags.includeClassPath);
   /**
    * Runs the background launch in performUpgrade and is handed to every progress dialog this
    * class opens.
    */
   private final ProcessEnvironment executor;
   /**
    * Chosen once in the constructor from the operating system. It supplies the JRE entry name,
    * extraction, the launcher script and both launch variants.
    */
   final PlatformLauncher platform;

   /**
    * Returns null when the updater directory is missing or holds no marker file. It returns FALSE
    * whenever "sy-failed" exists, in either listing order: if "sy-success" is seen first it sets
    * TRUE and is later overwritten, and if it is seen second the null check fails and the generic
    * "sy-" branch deletes it. Only top-level children are looked at, and failures are reported
    * before anything is deleted.
    */
   @Nullable
   public static Boolean cleanUpUpdaterFiles(File sourceDir, File updaterDir) {
      if (!updaterDir.isDirectory()) {
         return null;
      } else {
         // This must run before the loop below, because "sy-failure-" files also match the generic
         // "sy-" branch and would be deleted unreported.
         reportPendingFailures(updaterDir);
         Boolean updateWasSuccessfull = null;
         Iterator iterator = FileUtils.listFiles(updaterDir).iterator();

         while (iterator.hasNext()) {
            File child = (File) iterator.next();
            String name = child.getName();
            // The catch tests retries-- >= 0, so it retries while the counter is 10 through 0.
            // That gives 11 one-second waits and up to 12 attempts for each child, and the logged
            // count runs from 9 down to -1.
            int retries = 10;

            // the updater process may still hold files open, so retry once per second
            while (true) {
               try {
                  // Only directories named with "sy-jre" or "swt.tmp" are handled; any other
                  // subdirectory is left alone.
                  if (child.isDirectory()) {
                     if (name.startsWith("sy-jre")) {
                        Log.getLogger().info("Cleaning up " + child);
                        deleteJreDirectory(child);
                     } else if (name.startsWith("swt.tmp")) {
                        Log.getLogger().info("Cleaning up " + child);
                        deleteSwtLibraries(child);
                     }
                  } else if (child.isFile()) {
                     // The exact marker names are checked before the broad prefix test at the end,
                     // which would also match them.
                     if (name.equals("sy-failed")) {
                        updateWasSuccessfull = Boolean.FALSE;
                        FileUtils.delete(child);
                     } else if (name.equals("sy-success") && updateWasSuccessfull == null) {
                        updateWasSuccessfull = Boolean.TRUE;
                        FileUtils.delete(child);
                     } else if (name.equals("sy-log.txt")) {
                        Log.getLogger().info("Copying updater log " + child + " to " + sourceDir);
                        FileUtils.copyInto(child, sourceDir);
                        FileUtils.delete(child);
                     } else if (name.startsWith("sy-") || name.startsWith(updaterPrefix) || name.startsWith("sy-updater")) {
                        Log.getLogger().info("Cleaning up " + child);
                        FileUtils.delete(child);
                     }
                  }
                  // Leaves the retry loop after one attempt that did not throw, whichever branch
                  // was taken.
                  break;
               } catch (IOException e) {
                  if (retries-- >= 0) {
                     Log.getLogger().info("Waiting for updater process to shutdown (" + retries + " seconds left)");
                     Sleeper.sleepSeconds(1.0);
                     continue;
                  }

                  // Once the retries are used up, this child is skipped with a warning and the
                  // outer loop moves on to the next one.
                  Log.getLogger().warn(e.getMessage(), e);
                  break;
               }
            }
         }

         // The directory is removed only when the listing is empty; any child that failed to
         // delete keeps it in place.
         if (FileUtils.listFiles(updaterDir).isEmpty()) {
            updaterDir.delete();
         }

         return updateWasSuccessfull;
      }
   }

   /**
    * Resolves the fixed "updater" subdirectory of the given base directory. performUpgrade applies
    * it to getDefaultUpdaterDir().
    */
   public static File getUpdaterDir(File sourceDir) {
      return new File(sourceDir, "updater");
   }

   /**
    * Writes a uniquely named "sy-failure-" file in targetDir, which reportPendingFailures later
    * reads and reports. It returns null, after logging, when creating or writing the file throws
    * an IOException.
    */
   @Nullable
   public static File writeFailureFile(@NotNull String text, @NotNull File targetDir, @Nullable Throwable cause) {
      try {
         File failureFile = FileUtils.createTempFile("sy-failure-", "", targetDir);

         try (Writer writer = new OutputStreamWriter(new FileOutputStream(failureFile), StandardCharsets.UTF_8)) {
            // Turns every CR and LF into a space so the header stays on one line; for example
            // "a\r\nb" becomes "a\n\nb" and then "a  b".
            String escapedText = text.replace('\r', '\n').replace('\n', ' ');
            // The "UPDATER2: " header means reportPendingFailures will not add its "<unknown>"
            // header to this file's contents.
            writer.write("UPDATER2: " + escapedText + "; build=" + Log.getBuild() + "\n");
            // The text and cause are wrapped in an UpdateException so that the full error report
            // follows the header line in the same file.
            ErrorReporter.writeReport(new UpdateException(text, text, "", cause, false, true), writer, null, Log.getLogger());
         }

         return failureFile;
      } catch (IOException e) {
         Log.getLogger().error(e.getMessage(), e);
         return null;
      }
   }

   /**
    * Changes the owner and group of baseFile and, for a directory, of every file that
    * FileUtils.listFiles(baseFile, true) returns. When ignoreFailures is false, the first
    * IOException stops the loop and files processed before it keep their new owner. When it is
    * true, each failure is only logged as a warning.
    */
   public static void setOwnerAndGroup(File baseFile, UserPrincipal user, GroupPrincipal group, boolean ignoreFailures) throws IOException {
      Log.getLogger().info("Setting owner=" + user.getName() + " and group=" + group.getName() + " to " + baseFile);
      List<File> files = new ArrayList<>();
      files.add(baseFile);
      if (baseFile.isDirectory()) {
         files.addAll(FileUtils.listFiles(baseFile, true));
      }

      Iterator iterator = files.iterator();

      while (iterator.hasNext()) {
         File file = (File) iterator.next();
         Log.getLogger().info(" to file '" + file + "'");

         try {
            PosixFileAttributeView attributeView = Files.getFileAttributeView(file.toPath(), PosixFileAttributeView.class);
            attributeView.setOwner(user);
            attributeView.setGroup(group);
         } catch (IOException e) {
            if (!ignoreFailures) {
               throw e;
            }

            Log.getLogger().warn(e.getMessage());
         }
      }

   }

   /**
    * Does nothing when targetDir is not a directory. Otherwise it removes "sy-failed" before
    * creating "sy-success", so that cleanUpUpdaterFiles returns TRUE afterwards.
    */
   public static void markUpdateSuccessful(File targetDir) throws IOException {
      if (targetDir.isDirectory()) {
         FileUtils.delete(new File(targetDir, "sy-failed"));
         (new File(targetDir, "sy-success")).createNewFile();
      }
   }

   /**
    * Runs only the preconditions of an upgrade. A failure goes through logUpdaterFailure before it
    * is rethrown unchanged.
    */
   public static void upgradeInstallation(@NotNull File installationDir, @NotNull String majorVersion) throws UpdateException {
      try {
         ensureUpgradeAllowed(installationDir, majorVersion);
      } catch (UpdateException e) {
         logUpdaterFailure(e);
         throw e;
      }
   }

   /**
    * The 32-bit test comes first, so on a 32-bit system the file system is never checked. The
    * appName string only appears in the user-facing messages.
    */
   public static void ensureUpgradeAllowed(@NotNull File installationDir, @NotNull String appName) throws UpdateException {
      if (FeatureFlags.is32Bit()) {
         throw new UpdateException("Upgrades on 32-bit systems are not supported.",
                 "32-bit system", "You may try a manual upgrade or continue using the current " + appName + " version.", null, false, true);
      } else {
         checkReadOnlyFileSystem(installationDir, appName);
      }
   }

   /**
    * The "updater.directory" property, when set, overrides the directory that UpdateFiles resolves
    * from the application and vendor names.
    */
   @NotNull
   public static File getDefaultUpdaterDir() {
      String updaterDir = Environment.getProperty("updater.directory", null);
      if (updaterDir != null) {
         return new File(updaterDir);
      } else {
         File updaterSourceDir = UpdateFiles.resolveDir(UiStrings.getAppName(), UiStrings.getVendorName());
         return updaterSourceDir;
      }
   }

   /**
    * Picks the Windows launcher, then the Mac one, and uses LinuxUpdater for every other system.
    */
   public InstallationUpdater(@NotNull ProcessEnvironment executor) {
      this.executor = executor;
      if (FeatureFlags.isWindows()) {
         this.platform = new WindowsPlatformLauncher();
      } else if (FeatureFlags.isMac()) {
         this.platform = new MacPlatformLauncher();
      } else {
         this.platform = new LinuxUpdater();
      }

   }

   /**
    * Must not be called on the SWT thread. The installing-update flag is set before the upgrade
    * and reset on any UpdateException; on success it stays set. A cancellation resets the flag but
    * skips logUpdaterFailure, so it is never sent as an error report.
    */
   public void upgradeWithProgress(@NotNull File installationDir, int build, String majorVersion, @NotNull ProgressReporter progressReporter) throws UpdateException {
      SwtBootstrap.checkNotSwtThread();

      try {
         // Once the install succeeded, the new build's start takes over whenever it comes.
         InstanceManager.setInstallingUpdate(true);
         this.performUpgrade(installationDir, build, majorVersion, progressReporter);
      } catch (UpdateCancelledException e) {
         InstanceManager.setInstallingUpdate(false);
         throw e;
      } catch (UpdateException e) {
         InstanceManager.setInstallingUpdate(false);
         logUpdaterFailure(e);
         throw e;
      }
   }

   /**
    * Returns false when the source has no update, when the offered build is not newer than the
    * running one and forceUpdate is off, or when the user declines the dialog; otherwise it
    * returns what applyUpdate returns. For example, with running build 120, an offer of 120 or a
    * null build returns false unless forceUpdate is set, while 121 goes on to the dialog.
    */
   public boolean tryUpdate(@NotNull UpdateSource updateSource, @NotNull Runnable sourceListUpdater, @NotNull UpdateRequest updateRequest, @NotNull DialogOptions dialogOptions) {
      SwtBootstrap.checkNotSwtThread();
      int oldBuild = updateRequest.getBuild();
      UpdateResult<Integer> result = updateSource.getUpdate();
      if (result == null) {
         return false;
      } else {
         Integer newBuild = result.getValue();
         if (!UpdateSource.forceUpdate && (newBuild == null || newBuild <= oldBuild)) {
            return false;
         } else if (!(new UpgradeDialogPrompt(this, result, newBuild, dialogOptions)).confirm()) {
            return false;
         } else {
            // The callback gets the target version and build from the source, and runs the
            // progress dialog through SwtBootstrap.syncExec.
            return updateSource.applyUpdate((untilDate, upgradeVersion, upgradeBuild) -> SwtBootstrap.syncExec(() -> {
               ProgressDialogs.runWithProgress((reporter, cancelKnob) -> {
                  File installationDir = UpdateFiles.getInstallationDir();

                  try {
                     this.upgradeWithProgress(installationDir, upgradeBuild, upgradeVersion, reporter);
                  } catch (UpdateCancelledException e) {
                     sourceListUpdater.run();
                  } catch (UpdateException e) {
                     if (e.isRecoverable()) {
                        Log.getLogger().info(e.getMessage());
                        ApplicationImages.showRecoverableError(WindowContext.getActiveTitle(), e.getMessage(), e.getUserMessage(), true, dialogOptions);
                     } else {
                        Log.getLogger().error(e.getMessage(), e);
                        ApplicationImages.showError(WindowContext.getActiveTitle(), e.getMessage(), e.getUserMessage(), true, dialogOptions);
                     }

                     updateSource.release();
                     sourceListUpdater.run();
                  }

                  // Returns null because the errors here are already shown inside the task.
                  // createUpdateTask's task instead returns a callback that shows its message.
                  return null;
               }, this.executor, WindowContext.getActiveTitle(), false, true, dialogOptions);
            }));
         }
      }
   }

   /**
    * Returns null when UpdateFiles reports that updates are unsupported. Otherwise it returns a
    * Runnable that upgrades from the local update cache of the current major version inside a
    * progress dialog.
    */
   @Nullable
   public Runnable createUpdateTask(UpdateRequest updateRequest, DialogOptions dialogOptions) {
      if (!UpdateFiles.isUpdateSupported()) {
         return null;
      } else {
         return () -> {
            ProgressDialogs.runWithProgress((reporter, cancelKnob) -> {
               reporter.setText(Messages.translate("Preparing installation update"));
               File cacheDir = UpdateFiles.resolveVersionDir(UiStrings.getAppName(), UiStrings.getVendorName(), updateRequest.getMajorVersion());
               int oldBuild = updateRequest.getBuild();
               File cachedBuild = UpdateFiles.findCachedBuild(cacheDir, oldBuild);
               // Only an existing cached file of at least the running build allows the upgrade.
               if (cachedBuild != null && cachedBuild.isFile()) {
                  try {
                     // The build number passed on is taken from the cached file through
                     // UpdateFiles.getCachedBuild, not from the request.
                     this.upgradeWithProgress(UpdateFiles.getInstallationDir(), UpdateFiles.getCachedBuild(cachedBuild), updateRequest.getMajorVersion(), reporter);
                     return null;
                  } catch (UpdateCancelledException e) {
                     Log.getLogger().info(e.getMessage());
                     return null;
                  } catch (UpdateException e) {
                     Log.getLogger().error(e.getMessage(), e);
                     // The error is logged now, but the dialog is deferred: the returned callback
                     // receives the dialog options when it is run and picks the recoverable or the
                     // plain error dialog.
                     return (options) -> {
                        if (e.isRecoverable()) {
                           ApplicationImages.showRecoverableWithTitle(title, e.getMessage(), e.getUserMessage(), true, options);
                        } else {
                           ApplicationImages.showErrorWithTitle(title, e.getMessage(), e.getUserMessage(), true, options);
                        }

                     };
                  }
               } else {
                  // Reached when no cached build was found or the found path is not a regular
                  // file.
                  return (options) -> {
                     ApplicationImages.showNotPossible(title, "Updating installation not possible.", "The local 'update-cache' does not contain any (newer) builds.", true, options);
                  };
               }
            }, this.executor, title, false, false, dialogOptions);
         };
      }
   }

   /**
    * Prepares the updater directory and launches the updater, then waits for the background launch
    * to finish. Every failure leaves as an UpdateException: plain IOExceptions and
    * LaunchExceptions are wrapped, and the "sy-failed" marker stays behind unless the attempt was
    * cancelled.
    */
   private void performUpgrade(@NotNull File installationDir, int newBuild, @NotNull String majorVersion, @NotNull ProgressReporter progressReporter) throws UpdateException {
      Log.getLogger().info("updating '" + installationDir.getAbsolutePath() + "' to build " + newBuild + ", major version " + majorVersion);
      // Same checks as upgradeInstallation, with the display name used in the messages.
      ensureUpgradeAllowed(installationDir, UiStrings.getDisplayName());
      File updateDir = UpdateFiles.resolveVersionDir(UiStrings.getAppName(), UiStrings.getVendorName(), majorVersion);
      // The cached control file for the new build. It is parsed into newAppBundle below and later
      // copied next to an extracted JRE.
      File servedUpdateFile = UpdateFiles.findCachedBuild(updateDir, newBuild);

      InstallationInfo installationInfo;
      AppBundle newAppBundle;
      try {
         installationInfo = UpdateFiles.readInstallationInfo(installationDir);

         try (FileInputStream controlFileIn = new FileInputStream(servedUpdateFile)) {
            newAppBundle = AppBundle.read(controlFileIn);
         }
      } catch (IOException e) {
         // A failure reading either the installation info or the control file is reported the same
         // way, as a damaged installation.
         throw new UpdateException("Installation damaged.", "damaged", e.getMessage(), e, false, true);
      }

      int oldBuild = installationInfo.getBuild();
      // forceUpdate allows reinstalling the same or an older build. For example, with old build
      // 130 and new build 125, the recoverable "up-to-date" exception is thrown unless forceUpdate
      // is set.
      if (oldBuild >= newBuild && !UpdateSource.forceUpdate) {
         throw new UpdateException("Installation is already up-to-date.", "up-to-date", "The installation at '" + installationDir.getAbsolutePath() + "' is already at build #" + oldBuild + ".", null, true, true);
      } else {
         File sourceDir = UpdateFiles.resolveSourceDir(UiStrings.getAppName(), UiStrings.getVendorName());
         File updateSourceDir = getDefaultUpdaterDir();
         File updaterDir = getUpdaterDir(updateSourceDir);
         // Creates the directory and its "sy-failed" marker before any other step, so a later
         // failure anywhere leaves the attempt marked as failed.
         createUpdaterDirectory(updaterDir);
         // Starts as the running JRE. It is replaced by a freshly extracted copy when that JRE
         // lies inside the installation that is about to be overwritten.
         File jreTargetDir = new File(System.getProperty("java.home"));
         // a JRE bundled inside the installation gets replaced, so the updater needs its own copy
         if (isJreInInstallation(jreTargetDir, installationDir)) {
            BundleEntry file = newAppBundle.getEntry(this.platform.getJreDirectory());
            if (file == null) {
               throw new UpdateException("Installation source damaged.", "jre not found", "Could not find 'jre'-entry in control file.", null, false, true);
            }

            try {
               File jreArchive = this.platform.createJreArchive(updaterDir);
               String jrePath = file.getFileName();
               File jreSourceFile = new File(sourceDir, jrePath);
               if (!jreSourceFile.isFile()) {
                  throw new UpdateException("Installation source damaged.", "jre file not found: " + jrePath, "Could not find '" + jreSourceFile + "'.", null, false, true);
               }

               FileUtils.copyFile(jreSourceFile, jreArchive);
               // A temp file is created and deleted only to reserve a unique "sy-jre" name, which
               // then becomes a directory; cleanUpUpdaterFiles matches this prefix later.
               jreTargetDir = FileUtils.createTempFile("sy-jre", "", updaterDir);
               FileUtils.delete(jreTargetDir);
               FileUtils.createDirectories(jreTargetDir);
               this.platform.extractJre(jreArchive, jreTargetDir, this.executor);
               // The control file copied in as "sy-control" is what deleteJreDirectory later uses
               // to learn which files belong to the JRE.
               FileUtils.copyFile(servedUpdateFile, new File(jreTargetDir, "sy-control"));
            } catch (IOException | ArchiveException e) {
               throw new UpdateException("Runtime environment creation failed.", "jre extraction failed", e.getMessage(), e, false, true);
            }
         }

         try {
            this.platform.copyIcon(newAppBundle, updaterDir, sourceDir);
         } catch (IOException e) {
            throw new UpdateException("Failed to prepare further files.", "further files failed", e.getMessage(), e, false, true);
         }

         try {
            // The handle file's path is passed to the updater as one of its arguments.
            File handleFile = FileUtils.createTempFile("sy-handle", "", updaterDir);
            if (!handleFile.isFile()) {
               throw new UpdateException("Could not create handle '" + handleFile.getAbsolutePath() + "'.", "handle file creation failed", "Make sure that the permissions are correct.", null, false, true);
            }

            // The Java updater and the launcher each get their own failure file. Both must start
            // empty, because reportPendingFailures treats any content as a report and deletes
            // empty files silently.
            File javaFailureFile = FileUtils.createTempFile("sy-failure-", "", updaterDir);
            if (!javaFailureFile.isFile() || javaFailureFile.length() != 0L) {
               throw new UpdateException("Could not create failure file '" + javaFailureFile.getAbsolutePath() + "'.", "failure file creation failed", "Make sure that the permissions are correct.", null, false, true);
            }

            File launcherFailureFile = FileUtils.createTempFile("sy-failure-", "", updaterDir);
            if (!launcherFailureFile.isFile() || launcherFailureFile.length() != 0L) {
               throw new UpdateException("Could not create failure file '" + launcherFailureFile.getAbsolutePath() + "'.", "failure file creation failed", "Make sure that the permissions are correct.", null, false, true);
            }

            Properties installProps = UpdateFiles.getInstallProperties();
            // The default additional-jars value is added only when the install properties lack the
            // key; the "$G" and "$P" parts are passed through untouched.
            if (!installProps.containsKey("smartboot.additionalJars")) {
               installProps.put("smartboot.additionalJars", "org.eclipse.swt.$G.$P.jar");
            }

            // force64Bit is set when the primary arch string contains "32" and the secondary one
            // does not contain "64".
            if (newAppBundle.getPrimaryArch().contains("32") && !newAppBundle.getSecondaryArch().contains("64")) {
               installProps.put("smartboot.force64Bit", "true");
            }

            UpdateResult<List<File>> updaterJars = UpdateFiles.loadUpdaterJars(servedUpdateFile, sourceDir, installProps);
            StringBuilder javaClassPath = new StringBuilder();
            // When includeClassPath is set, the running class path goes first and is followed by a
            // path separator.
            if (PlatformFlags.includeClassPath) {
               javaClassPath.append(System.getProperty("java.class.path"));
               javaClassPath.append(File.pathSeparatorChar);
            }

            for (File updaterJar : updaterJars.getValue()) {
               // A name with at least three dot-separated parts whose second part is "jar" is cut
               // down to its first two. For example, "updater.jar.42" becomes "updater.jar" and is
               // copied as "sy-updater.jar", while "foo.jar" keeps its name.
               List<String> parts = Hex.split(updaterJar.getName(), ".", false);
               String name = updaterJar.getName();
               if (parts.size() >= 3 && parts.get(1).equals("jar")) {
                  name = parts.get(0) + "." + parts.get(1);
               }

               // The "sy-" prefix lets cleanUpUpdaterFiles delete the copied jars later.
               File destination = new File(updaterDir, "sy-" + name);
               FileUtils.copyFile(updaterJar, destination);
               if (javaClassPath.length() > 0) {
                  javaClassPath.append(File.pathSeparatorChar);
               }

               javaClassPath.append(destination.getAbsolutePath());
            }

            String javaArgs = javaClassPath.toString();
            // outputFile goes to the launcher script, while outputFileReal and errorFile go to the
            // launch call.
            File outputFile = FileUtils.createTempFile("sy-out.", ".txt", updaterDir);
            File outputFileReal = FileUtils.createTempFile("sy-out2.", ".txt", updaterDir);
            File errorFile = FileUtils.createTempFile("sy-err.", ".txt", updaterDir);
            // Both semaphore files must exist as files before the launch; their paths go to the
            // script, the launch call and, for the Java one, the updater arguments.
            File javaSemaphoreFile = FileUtils.createTempFile("sy-javaSemaphore.", ".txt", updaterDir);
            if (!javaSemaphoreFile.isFile()) {
               throw new UpdateException("Could not create semaphore-file '" + javaSemaphoreFile + "'.", "java-semaphore file could not be created.", "Make sure that the permissions are correct.", null, false, true);
            }

            File scriptSemaphoreFile = FileUtils.createTempFile("sy-scriptSemaphore.", ".txt", updaterDir);
            if (!scriptSemaphoreFile.isFile()) {
               throw new UpdateException("Could not create semaphore-file '" + scriptSemaphoreFile + "'.", "script-semaphore file could not be created.", "Make sure that the permissions are correct.", null, false, true);
            }

            // The chosen arch string is appended to the installation path, with a "/" added unless
            // it already starts with one. For example, "/opt/app" with "abc" gives "/opt/app/abc",
            // and with "/abc" it gives the same.
            String subDir = FeatureFlags.prefers64Bit() ? newAppBundle.getSecondaryArch() : newAppBundle.getPrimaryArch();
            File modifiedInstallationDir = new File(installationDir.getAbsolutePath() + (subDir.startsWith("/") ? "" : "/") + subDir);
            // isElevationRequired throws for an installation at the file system root; the
            // IOException catch below turns that into "Launching updater failed".
            boolean elevationRequired = isElevationRequired(installationDir);
            Log.getLogger().info("elevation required: " + elevationRequired);
            // On Windows, when elevation is needed, an empty "sy-check-elevation" marker is placed
            // in the updater directory; its prefix lets cleanUpUpdaterFiles delete it later.
            if (FeatureFlags.isWindows() && elevationRequired) {
               File checkElevationDummy = new File(updaterDir, "sy-check-elevation");
               checkElevationDummy.createNewFile();
            }

            String arguments = buildUpdaterArguments(installationDir, newBuild, handleFile, javaArgs, Log.getJvmArgs(), updateSourceDir, javaSemaphoreFile);
            // When elevation is required, the script receives null in place of the arch-specific
            // installation directory.
            File launcherScriptFile = this.platform.createLauncherScript(arguments, elevationRequired ? null : modifiedInstallationDir,
                    installationDir, jreTargetDir, updaterDir, javaFailureFile, outputFile, javaSemaphoreFile, scriptSemaphoreFile);
            progressReporter.setText(Messages.translate("Waiting for updater-process to start up"));
            Log.getLogger().info("starting updater " + launcherScriptFile);
            // The launch runs on the executor while this thread blocks on the latch. The
            // background task sleeps 5 seconds, or 3600 with confirmation enabled, before counting
            // down in finally, so the caller is released even when the launch throws. A launch
            // error is passed back through the one-element array and rethrown here.
            CompletionLatch updaterCompletionLatch = new CompletionLatch(false);
            IOException[] executionError = new IOException[1];
            this.executor.runInBackground(() -> {
               try {
                  if (elevationRequired) {
                     this.platform.launchElevated(launcherScriptFile, modifiedInstallationDir, installationDir, updaterDir,
                             launcherFailureFile, outputFileReal, errorFile, scriptSemaphoreFile, javaSemaphoreFile, newAppBundle, sourceDir);
                  } else {
                     this.platform.launchDirectly(launcherScriptFile, modifiedInstallationDir, installationDir, updaterDir,
                             launcherFailureFile, outputFileReal, errorFile, scriptSemaphoreFile, javaSemaphoreFile, newAppBundle, sourceDir);
                  }

                  Sleeper.sleepSeconds(showConfirmationBeforeExec ? 3600.0 : 5.0);
               } catch (InterruptedException e) {
                  synchronized (executionError) {
                     executionError[0] = new IOException(e);
                  }
               } catch (IOException e) {
                  synchronized (executionError) {
                     executionError[0] = e;
                  }
               } finally {
                  updaterCompletionLatch.countDown();
               }

            });
            updaterCompletionLatch.await();
            // Failure files that the launcher or updater wrote during the wait are reported before
            // a stored launch error is thrown.
            reportPendingFailures(updaterDir);
            if (executionError[0] != null) {
               throw executionError[0];
            }
         } catch (UpdateCancelledException e) {
            (new File(updaterDir, "sy-failed")).delete();
            // The "sy-failed" marker was just deleted, so cleanUpUpdaterFiles will not return
            // FALSE for a cancelled attempt. The cancellation itself is rethrown unchanged.
            Log.getLogger().info(e.getMessage(), e);
            throw e;
         } catch (UpdateException e) {
            Log.getLogger().info(e.getMessage(), e);
            throw e;
         } catch (LaunchException e) {
            Log.getLogger().info(e.getMessage(), e);
            // The LaunchException's category is carried over into the UpdateException.
            throw new UpdateException("Launching updater failed.", e.getCategory(), e.getMessage(), e, false, true);
         } catch (IOException e) {
            Log.getLogger().error(e.getMessage(), e);
            throw new UpdateException("Launching updater failed.", "launcher preparations/execution failed", e.getMessage(), e, false, true);
         }
      }
   }

   /**
    * On Windows the check is skipped when the installation directory has no parent. If querying
    * the file store fails, a non-Windows system throws, while Windows logs the error and treats
    * the store as writable.
    */
   private static void checkReadOnlyFileSystem(@NotNull File installationDir, @NotNull String appName) throws UpdateException {
      if (!FeatureFlags.isWindows() || installationDir.getParentFile() != null) {
         boolean readonly = false;

         try {
            FileStore fs = Files.getFileStore(installationDir.toPath());
            readonly = fs.isReadOnly();
         } catch (IOException e) {
            if (!FeatureFlags.isWindows()) {
               throw new UpdateException(e.getMessage(), "check for read-only file system failed", "", e, false, true);
            }

            Log.getLogger().info(e.getMessage(), e);
         }

         if (readonly) {
            String message;
            String description;
            // On a Mac a read-only store gets the DMG-specific advice; every other system gets the
            // generic read-only message.
            if (FeatureFlags.isMac()) {
               message = "Automatic upgrade won't work when " + appName + " is launched from a DMG file.";
               description = "Please ensure to move the " + appName + ".app to a directory with write-access, and launch " + appName + " from there.";
            } else {
               message = "Automatic upgrade won't work when " + appName + " is launched from a read-only file system.";
               description = "Please ensure to install or copy " + appName + " to a directory with write-access, and launch " + appName + " from there.";
            }

            throw new UpdateException(message, "read-only file system", description, null, false, true);
         }

      }
   }

   /**
    * Only failures that are not recoverable and are reportable are sent, with the same "UPDATER2:
    * " header that writeFailureFile uses.
    */
   private static void logUpdaterFailure(UpdateException failure) {
      if (!failure.isRecoverable() && failure.isReportable()) {
         ErrorReporter.setEnabled(false);
         ErrorReporter.getInstance().report("UPDATER2: " + failure.describe() + "\n", failure);
      }

   }

   /**
    * The "sy-failed" marker is created together with the directory. It stays until
    * markUpdateSuccessful replaces it, or until a cancellation in performUpgrade deletes it.
    */
   private static void createUpdaterDirectory(File updaterDir) throws UpdateException {
      try {
         FileUtils.createDirectories(updaterDir);
         (new File(updaterDir, "sy-failed")).createNewFile();
      } catch (IOException e) {
         throw new UpdateException("Could not create updater-directory", "creating updater-directory failed", e.getMessage(), e, false, true);
      }
   }

   /**
    * The walk starts at the parent of java.home and climbs to the root. For example,
    * "/opt/app/jre" and "/opt/app" match on the first step. The comparison uses File.equals on the
    * path as written, so a differently written or linked path does not match.
    */
   private static boolean isJreInInstallation(File jreTargetDir, File installationDir) {
      Log.getLogger().info("Checking whether JRE '" + jreTargetDir + "' is contained in installation '" + installationDir + "'.");

      for (File currentJreTargetDir = jreTargetDir.getParentFile(); currentJreTargetDir != null; currentJreTargetDir = currentJreTargetDir.getParentFile()) {
         if (Objects.equals(currentJreTargetDir, installationDir)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Looks only at top-level files whose names start with "sy-failure-". Non-empty ones are sent
    * to the error reporter, with an "UPDATER2: <unknown>" header added when the content does not
    * start with "UPDATER"; every processed file is then deleted. When reading a file fails, that
    * file stays and only a warning is logged.
    */
   private static void reportPendingFailures(@NotNull File updaterDir) {
      Iterator iterator = FileUtils.listFiles(updaterDir).iterator();

      while (iterator.hasNext()) {
         File child = (File) iterator.next();
         String name = child.getName();

         try {
            if (child.isFile() && name.startsWith("sy-failure-")) {
               Log.getLogger().info("Processing failure '" + child + "'.");
               if (child.length() > 0L) {
                  String data;
                  try (FileInputStream reader = new FileInputStream(child)) {
                     byte[] buffer = FileUtils.readFully(reader);
                     data = new String(buffer, StandardCharsets.UTF_8);
                  }

                  ErrorReporter.setEnabled(false);
                  ErrorReporter.getInstance().report((!data.startsWith("UPDATER") ? "UPDATER2: <unknown>\n" : "") + data, -1, null, -1L, null);
               }

               FileUtils.delete(child);
            }
         } catch (IOException e) {
            Log.getLogger().warn(e.getMessage(), e);
         }
      }

   }

   /**
    * Returns true when a temporary file cannot be created in the installation's parent directory.
    * On non-Windows systems it also returns true when that file cannot take the installation
    * directory's owner and group, because ignoreFailures is false. Any such IOException means
    * true, and the test file is always removed in finally. Only a root installation throws.
    */
   private static boolean isElevationRequired(File installationDir) throws IOException {
      File parentDir = installationDir.getParentFile();
      if (parentDir == null) {
         throw new IOException("Can't upgrade installation at file system root '" + installationDir + "'.");
      } else {
         try {
            File elevationTestFile = FileUtils.createTempFile("smartgit-updater", "tmp", parentDir);
            if (!elevationTestFile.exists()) {
               return true;
            } else {
               try {
                  if (!FeatureFlags.isWindows()) {
                     PosixFileAttributes installationDirAttributes = Files.readAttributes(installationDir.toPath(), PosixFileAttributes.class);
                     setOwnerAndGroup(elevationTestFile, installationDirAttributes.owner(), installationDirAttributes.group(), false);
                  }
               } finally {
                  FileUtils.deleteQuietly(elevationTestFile);
               }

               return false;
            }
         } catch (IOException e) {
            Log.getLogger().info("Elevation required: " + e.getMessage());
            return true;
         }
      }
   }

   /**
    * Without a "sy-control" file the directory is left untouched with a warning. Otherwise each
    * bundle entry whose path, relativized against the platform's jre path, gives a non-empty path
    * has its file under jreDir deleted; a failed delete is only logged.
    */
   private static void deleteJreDirectory(File jreDir) throws IOException {
      File controlFile = new File(jreDir, "sy-control");
      if (!controlFile.isFile()) {
         Log.getLogger().warn(jreDir + " contains no control-file.");
      } else {
         AppBundle appBundle;
         try (FileInputStream reader = new FileInputStream(controlFile)) {
            appBundle = AppBundle.read(reader);
         }

         AppBundlePath jrePath = AppBundlePath.parse(FeatureFlags.isMac() ? "Contents/Resources/jre" : "jre");
         Iterator entryIterator = appBundle.getEntries().iterator();

         while (entryIterator.hasNext()) {
            BundleEntry bundleEntry = (BundleEntry) entryIterator.next();
            AppBundlePath relPath = bundleEntry.getPath().relativize(jrePath);
            if (relPath != null && !relPath.isEmpty()) {
               File target = new File(jreDir, relPath.getPath());

               try {
                  FileUtils.delete(target);
               } catch (IOException e) {
                  Log.getLogger().warn("Failed to delete " + target, e);
               }
            }
         }

         // deepest paths first, so emptied directories can be removed bottom-up
         List<File> files = FileUtils.listFiles(jreDir, Integer.MAX_VALUE);
         Collections.sort(files);
         Collections.reverse(files);
         Iterator fileIterator = files.iterator();

         while (fileIterator.hasNext()) {
            File file = (File) fileIterator.next();
            if (file.isDirectory()) {
               file.delete();
            }
         }

         files = FileUtils.listFiles(jreDir, Integer.MAX_VALUE);
         // The directory is removed only when the control file is the one thing left, so unknown
         // leftover files keep it on disk.
         if (files.size() == 1 && files.get(0).equals(controlFile)) {
            controlFile.delete();
            jreDir.delete();
         }
      }
   }

   /**
    * Deletes only the SWT native libraries named for the current system, at any depth, then tries
    * to remove the directory; File.delete leaves it in place if anything else remains.
    */
   private static void deleteSwtLibraries(File child) throws IOException {
      Iterator iterator = FileUtils.listFiles(child, Integer.MAX_VALUE).iterator();

      while (iterator.hasNext()) {
         File file = (File) iterator.next();
         if (FeatureFlags.isWindows()) {
            if (file.getName().startsWith("swt-") && file.getName().endsWith(".dll")) {
               FileUtils.delete(file);
            }
         } else if (FeatureFlags.isMac()) {
            if (file.getName().startsWith("libswt-") && file.getName().endsWith(".jnilib")) {
               FileUtils.delete(file);
            }
         } else if (file.getName().startsWith("libswt-") && file.getName().endsWith(".so")) {
            FileUtils.delete(file);
         }
      }

      child.delete();
   }

   private static String buildUpdaterArguments(@NotNull File installationDir, int build, @NotNull File handleFile, @NotNull String javaClasspathArg,
                                               @NotNull String jvmArgs, @NotNull File updateSourceDir, File javaSemaphoreFile) {
      // For example, installation "/opt/app" and build 130 end with "... \"/opt/app\" 130
      // \"<handle>\" \"<source>\" \"<semaphore>\"". jvmArgs is inserted unquoted between the
      // properties and the installation path.
      StringBuilder builder = new StringBuilder();
      // Argument order: classpath, source directory property, optional source key property, JVM
      // args, installation dir, build, handle file, update source dir, java semaphore file. Values
      // are wrapped in double quotes.
      builder.append("-classpath").append(" ").append("\"").append(javaClasspathArg).append("\"").append(" ");
      builder.append("-D").append("smartboot.sourceDirectory").append("=").append("\"")
              .append(UpdateFiles.getSourcePath(UiStrings.getAppName(), UiStrings.getVendorName())).append("\"");
      String sourceDirKey = AppProperties.getSourceDirKey();
      String sourceDir = Environment.getSystemProperty(sourceDirKey);
      if (sourceDir != null) {
         // The extra property is added only when the system property named by
         // AppProperties.getSourceDirKey() is set.
         builder.append(" ").append("-D").append(sourceDirKey).append("=").append("\"").append(sourceDir).append("\"");
      }

      builder.append(" ").append(jvmArgs).append(" ").append("\"").append(installationDir.getAbsolutePath()).append("\"").append(" ").append(build)
              .append(" ")
              .append("\"").append(handleFile.getAbsolutePath()).append("\"").append(" ").append("\"").append(updateSourceDir).append("\"")
              .append(" ")
              .append("\"").append(javaSemaphoreFile).append("\"");
      return builder.toString();
   }

   /**
    * Logs the full command and, when confirmation is enabled, asks about its first element before
    * the process starts.
    */
   static Process startUpdaterProcess(ProcessBuilder pb) throws IOException {
      FileUtils.logCommand(pb, Log.getLogger());
      traceProcessCommand(pb.command().get(0));
      return pb.start();
   }

   /**
    * Asks for confirmation only when showConfirmationBeforeExec is true; otherwise it does
    * nothing.
    */
   private static void traceProcessCommand(String programName) {
      if (showConfirmationBeforeExec) {
         (new ExecuteCommandPrompt(programName)).execute();
      }

   }

   /**
    * Appends a shell-style "NAME=$NAME" reference only when the variable is set in this process's
    * environment, with a space before it unless the builder is empty. For example, with "A=$A"
    * already in the builder and HOME set, the result is "A=$A HOME=$HOME"; an unset variable adds
    * nothing.
    */
   static void appendEnvReference(String variableName, StringBuilder builder) {
      if (System.getenv(variableName) != null) {
         if (builder.length() > 0) {
            builder.append(" ");
         }

         builder.append(variableName).append("=$").append(variableName);
      }

   }
}
