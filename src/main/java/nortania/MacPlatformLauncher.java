/*
 * Prepares and starts an updater on macOS. The JRE is unpacked from a tar.gz with the system tar,
 * and an optional Dock icon is copied next to the app. A shell launcher script runs the bundled
 * java and records failures in a status file. That script is then run either directly or inside a
 * bash wrapper that calls osascript for administrator rights. The launcher and the wrapper share
 * file signals: the launcher deletes removeFile first and exits 31 when java fails, and the
 * wrapper checks both of these to pick its exit code.
 */
package nortania;

import com.miratra.q.io.FileUtils;
import com.miratra.util.io.ProcessException;
import com.miratra.q.io.ProcessUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MacPlatformLauncher implements PlatformLauncher {
    @NotNull
    @Override
    public AppBundlePath getJreDirectory() {
        // Relative bundle path of the JRE, under Contents/Resources of the .app layout.
        return AppBundlePath.of("Contents/Resources/jre");
    }

    @Override
    public File createJreArchive(@NotNull File tmpDir) throws IOException {
        // Only creates an empty temp file in tmpDir; the .tar.gz suffix matches the gzip tar
        // format that extractJre unpacks with -xzf.
        return FileUtils.createTempFile("sy-jre", ".tar.gz", tmpDir);
    }

    @Override
    public void extractJre(@NotNull File archive, @NotNull File targetDir, @NotNull ProcessEnvironment environment) throws ProcessException {
        final List<String> command = Arrays.asList(
                "/usr/bin/tar",
                "-xzf", archive.getAbsolutePath(),
                "-C", targetDir.getAbsolutePath()
        );
        // Any ProcessException from the run goes to the caller; the captured tar output is only
        // logged.
        final String jreExtractOut = ProcessUtils.run(command, environment);
        Log.getLogger().info("extracting jre: " + jreExtractOut);
    }

    @Override
    public void copyIcon(@NotNull AppBundle appBundle, @NotNull File appDir, @NotNull File rootDir) throws IOException {
        final BundleEntry entry = appBundle.getEntry(AppBundlePath.of("Contents/Resources/icon.icns"));
        // A bundle without the icon is not an error: the method logs a warning and returns without
        // copying.
        if (entry == null) {
            Log.getLogger().warn("no icon.icns file found");
            return;
        }

        // The copy gets the updater prefix, the same name createLauncherScript looks for in tmpDir
        // when it sets the Dock icon.
        final File iconFile = new File(appDir, InstallationUpdater.updaterPrefix + "icon.icns");
        // The entry's content lies in rootDir under its file name, which must be non-null.
        FileUtils.copyFile(new File(rootDir, Preconditions.notNull(entry.getFileName())), iconFile);
    }

    @NotNull
    @Override
    public File createLauncherScript(
            @NotNull String params,
            @Nullable File startFile,
            @NotNull File appDir,
            @NotNull File jreDir,
            @NotNull File tmpDir,
            @NotNull File statusFile,
            @NotNull File outputFile,
            File markerFile,
            File removeFile
    ) throws IOException {
        // If the prefixed icon exists, it is put in front of params as a quoted JVM option, e.g.
        // -jar u.jar becomes "-Xdock:icon=/abs/path/icon.icns" -jar u.jar, so a path with spaces
        // stays one shell word.
        final File iconFile = new File(tmpDir, InstallationUpdater.updaterPrefix + "icon.icns");
        if (iconFile.isFile()) {
            params = "\"-Xdock:icon=" + iconFile.getAbsolutePath() + "\" " + params;
        }

        // A null startFile marks the elevated case; it sets the mode field of the status line and
        // decides whether the script reopens the app itself.
        final boolean elevated = startFile == null;

        final File script = FileUtils.createTempFile("sy-launcher", ".sh", tmpDir);
        try (PrintWriter out = new PrintWriter(new FileWriter(script))) {
            // Deleting removeFile comes first, so if the file still exists afterwards the script
            // never ran; launchElevated checks for exactly that.
            out.println("rm \"" + removeFile.getAbsolutePath() + "\"");
            final String javaPath = Environment.getProperty("debug.launcher.javaExecutable", new File(jreDir, "bin/java").getAbsolutePath());
            // stdout and stderr of java both go to outputFile, so $? on the next line holds java's
            // exit code; -XstartOnFirstThread makes the JVM run main on the process's first
            // thread.
            out.println("\"" + javaPath + "\" -XstartOnFirstThread " + params + " > \"" + outputFile.getAbsolutePath() + "\" 2>&1");
            out.println("retcode=$?");
            out.println("if [ $retcode != 0 ] ; then");
            // The marker file picks the status kind: java if it exists, updater if not; the line
            // is kind,exit code,mode,diagnostic info and overwrites statusFile.
            out.println("    if [ -f \"" + markerFile.getAbsoluteFile() + "\" ] ; then");
            out.println("      echo \"java,$retcode," + (elevated ? "elevated" : "direct") + "," + Log.getDiagnosticInfo() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
            out.println("    else ");
            out.println("      echo \"updater,$retcode," + (elevated ? "elevated" : "direct") + "," + Log.getDiagnosticInfo() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
            out.println("    fi");
            // Exit 31 flags a java failure; the elevation wrapper maps an osascript exit of 31 to
            // 126.
            out.println("  exit 31");
            out.println("fi");
            // Only the direct case reopens appDir, after a two-second pause; a failing open is
            // written to statusFile, but the script still exits 0.
            if (startFile != null) {
                out.println("/bin/sleep 2");
                out.println("/usr/bin/open \"" + appDir.getAbsolutePath() + "\"");
                out.println("retcode2=$?");
                out.println("if [ $retcode2 != 0 ] ; then");
                out.println("  echo \"smartgit,$retcode2," + Log.getDiagnosticInfo() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
                out.println("  exit 0");
                out.println("fi");
            }
            out.println("exit 0");
        }

        // The script is later run by its path, either directly or inside osascript, so it must be
        // executable; failing to set the flag is an IOException.
        if (!script.setExecutable(true)) {
            throw new IOException("Could not set executable-flag for '" + script.getAbsolutePath() + "'.");
        }

        return script;
    }

    @Override
    public void launchElevated(
            @NotNull File scriptPath,
            @NotNull File rootDir,
            @NotNull File appDir,
            @NotNull File tmpDir,
            @NotNull File statusFile,
            @NotNull File outputFile,
            File errorFile,
            File removeFile,
            File elevationFile,
            AppBundle appBundle,
            File pkgFile
    ) throws IOException, InterruptedException {
        // runs the launcher script with administrator privileges via osascript
        final File script = FileUtils.createTempFile("sy-elevation", ".sh", tmpDir);
        try (PrintWriter out = new PrintWriter(new FileWriter(script))) {
            // The shell command given to do shell script is "<scriptPath>" & echo "ok". The
            // layered escapes keep a path with spaces intact through bash, AppleScript and the
            // inner shell, and 2>&1 also captures osascript's errors in $output.
            out.println("output=$(/usr/bin/osascript -e 'do shell script \"\\\"" + scriptPath.getAbsolutePath() + "\\\" & echo \\\"ok\\\"\" with administrator privileges' 2>&1)");
            out.println("retcode=$?");
            // The checks run in order: output containing ancel then (-128) is a cancel (126);
            // output other than ok is 1; a leftover removeFile is 2; an existing elevationFile is
            // 3; an osascript exit of 31 maps to 126.
            out.println("if [[ \"$output\" == *\"ancel\"*\"(-128)\"* ]] ; then");
            out.println("  exit 126");
            out.println("elif [ ! \"$output\" == \"ok\" ] ; then");
            out.println("  echo \"osascript1,$retcode," + Log.getDiagnosticInfo() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
            out.println("  exit 1");
            out.println("elif [ -f \"" + removeFile.getAbsoluteFile() + "\" ] ; then");
            out.println("  echo \"osascript2,$retcode," + Log.getDiagnosticInfo() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
            out.println("  exit 2");
            out.println("elif [ -f \"" + elevationFile.getAbsoluteFile() + "\" ] ; then");
            out.println("  echo \"osascript3,$retcode," + Log.getDiagnosticInfo() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
            out.println("  exit 3");
            out.println("elif [ $retcode -eq 31 ] ; then");
            out.println("  exit 126");
            out.println("fi");
            // Like the direct launcher, the wrapper reopens appDir after two seconds and only
            // records a failing open in statusFile, still exiting 0.
            out.println("/bin/sleep 2");
            out.println("/usr/bin/open \"" + appDir.getAbsolutePath() + "\"");
            out.println("retcode2=$?");
            out.println("if [ $retcode2 != 0 ] ; then");
            out.println("   echo \"smartgit,$retcode2," + Log.getDiagnosticInfo() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
            out.println("fi");
            out.println("exit 0");
        }

        if (!script.setExecutable(true)) {
            throw new IOException("Could not set executable-flag for '" + script.getAbsolutePath() + "'.");
        }

        // The wrapper runs under bash because it uses [[ ]] pattern matching; its output goes to
        // outputFile, errors go to errorFile, and tmpDir is the working directory.
        final ProcessBuilder pb = new ProcessBuilder();
        pb.command("/bin/bash");
        pb.command().add(script.getAbsolutePath());
        pb.redirectOutput(outputFile);
        pb.redirectError(errorFile);
        pb.directory(tmpDir);

        final int code = InstallationUpdater.startUpdaterProcess(pb).waitFor();
        // Exit 126 covers both a user cancel and the passed-through java failure 31. Any other
        // non-zero code, e.g. 2 for a leftover removeFile, becomes an UpdateException.
        if (code == 126) {
            throw new UpdateCancelledException();
        }
        if (code != 0) {
            throw new UpdateException(
                    "Launching updater failed.",
                    "launching OSX updater failed: " + code,
                    "The process could not be started.", null, false, true);
        }
    }
}
