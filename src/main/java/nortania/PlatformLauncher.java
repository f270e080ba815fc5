/*
 * Defines the per-platform steps for starting an updater: locating, creating and unpacking a JRE
 * archive, copying an icon, writing a launcher script, and running that script either directly or
 * with elevated rights. createLauncherScript returns the file that launchDirectly and
 * launchElevated take as scriptPath. Implementations share file conventions through the status,
 * output, marker and remove files passed to both steps.
 */
package nortania;

import com.miratra.util.io.ProcessException;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface PlatformLauncher {

    @NotNull
    AppBundlePath getJreDirectory();

    File createJreArchive(@NotNull File tmpDir) throws IOException;

    void extractJre(@NotNull File jreArchive, @NotNull File jreDir, @NotNull ProcessEnvironment environment) throws ProcessException;

    @NotNull
    File createLauncherScript(
            @NotNull String params,
            @Nullable File startFile,
            @NotNull File appDir,
            @NotNull File jreDir,
            @NotNull File tmpDir,
            @NotNull File statusFile,
            @NotNull File outputFile,
            File markerFile,
            File removeFile
    ) throws IOException;

    default void launchDirectly(
            @NotNull File scriptPath,
            @NotNull File rootDir,
            @NotNull File appDir,
            @NotNull File tmpDir,
            @NotNull File statusFile,
            File outputFile,
            File errorFile,
            File removeFile,
            File elevationFile,
            AppBundle appBundle,
            File pkgFile
    ) throws IOException, InterruptedException {
        // The default runs the script file itself as the command, so it needs the executable flag.
        // Output and errors go to the given files, and tmpDir is the working directory.
        final ProcessBuilder pb = new ProcessBuilder();
        pb.command(scriptPath.getAbsolutePath());
        pb.redirectOutput(outputFile);
        pb.redirectError(errorFile);
        pb.directory(tmpDir);

        // Blocks until the script exits. Any non-zero code is logged and thrown as
        // UpdateException, whose last argument is true only for a negative code, e.g. -1 but not
        // 1.
        final int code = InstallationUpdater.startUpdaterProcess(pb).waitFor();
        if (code != 0) {
            Log.getLogger().error("Launcher invocation of '" + scriptPath.getAbsolutePath() + "' failed with result=" + code);
            throw new UpdateException(
                    "Launching updater directly failed.",
                    "launching updater directly failed (" + code + ")",
                    "The process could not be started.", null, false, code < 0);

        }
    }

    void launchElevated(
            @NotNull File scriptPath,
            @NotNull File rootDir,
            @NotNull File appDir,
            @NotNull File tmpDir,
            @NotNull File statusFile,
            File outputFile,
            File errorFile,
            File removeFile,
            File elevationFile,
            AppBundle appBundle,
            File pkgFile
    ) throws IOException, InterruptedException;

    void copyIcon(@NotNull AppBundle appBundle, @NotNull File appDir, @NotNull File rootDir) throws IOException;
}
