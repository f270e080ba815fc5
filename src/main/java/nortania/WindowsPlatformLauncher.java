/*
 * Supplies the Windows versions of the launcher steps. The JRE archive is a self-extracting
 * executable run with an x command, and no icon is copied. The launcher is a UTF-8 batch file that
 * deletes removeFile, runs the bundled java.exe and writes a status line when java fails. Both
 * launch methods hand that batch file to ShellExecute, using the runas verb for elevation. Neither
 * reads the script's exit code; a false result from ShellExecute is treated as a cancelled update.
 */
package nortania;

import com.miratra.q.io.FileUtils;
import com.miratra.util.io.ProcessException;
import com.miratra.q.io.ProcessUtils;
import com.miratra.q.swt.win.ShellExecute64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class WindowsPlatformLauncher implements PlatformLauncher {

    @NotNull
    @Override
    public AppBundlePath getJreDirectory() {
        return AppBundlePath.of("jre");
    }

    @Override
    public File createJreArchive(@NotNull File tmpDir) throws IOException {
        // The .exe suffix lets extractJre run the archive itself as its own extractor.
        return FileUtils.createTempFile("sy-jre", ".exe", tmpDir);
    }

    @Override
    public void extractJre(@NotNull File jreArchive, @NotNull File jreDir, @NotNull ProcessEnvironment environment) throws ProcessException {
        // -o specifies the output dir
        final List<String> command = Arrays.asList(
                jreArchive.getAbsolutePath(),
                "x",
                "-o" + jreDir.getAbsolutePath()
        );
        // Unlike on macOS, the process output is not logged; a ProcessException from the run
        // reaches the caller.
        ProcessUtils.run(command, environment);
    }

    @Override
    public void copyIcon(@NotNull AppBundle appBundle, @NotNull File appDir, @NotNull File rootDir) {
        // nothing to copy on Windows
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
        // Only sets the mode field of the status line; unlike on macOS, this batch script never
        // reopens the app.
        final boolean elevated = startFile == null;

        final File script = FileUtils.createTempFile("sy-launcher", ".bat", tmpDir);
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(script), StandardCharsets.UTF_8))) {
            // CHCP 65001 switches the console to the UTF-8 code page to match the file's encoding.
            // It is written only if params or one of these paths needs Unicode, e.g. a user folder
            // with non-ASCII letters.
            if (FileUtils.needsUnicode(params) ||
                    startFile != null && FileUtils.needsUnicode(startFile.getPath()) ||
                    FileUtils.needsUnicode(appDir.getPath()) ||
                    FileUtils.needsUnicode(jreDir.getPath()) ||
                    FileUtils.needsUnicode(tmpDir.getPath())) {
                out.println("CHCP 65001");
            }

            // Deleting removeFile first matches the macOS script, so the file's presence
            // afterwards shows the script never got this far.
            out.println("DEL \"" + removeFile.getAbsolutePath() + "\"");
            final String javaPath = Environment.getProperty("debug.launcher.javaExecutable", new File(jreDir, "bin/java.exe").getAbsolutePath());
            out.println("\"" + javaPath + "\" " + params + " > \"" + outputFile.getAbsolutePath() + "\" 2>&1");

            // cmd expands the whole parenthesised block when it reads the IF line, after java has
            // returned, so %errorlevel% here is java's exit code. A status line is written only
            // when the marker file exists; either way the script exits 1.
            out.println("IF NOT %errorlevel% == 0 (");
            out.println("  IF EXIST \"" + markerFile.getAbsolutePath() + "\" (");
            out.println("    ECHO java,%errorlevel%," + (elevated ? "elevated" : "direct") + "," + Log.getDiagnosticInfo() + " > \"" + statusFile.getAbsolutePath() + "\"");
            out.println("  )");
            out.println("  EXIT /B 1");
            out.println(")");

            out.println("EXIT /B 0");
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
            File outputFile,
            File errorFile,
            File removeFile,
            File elevationFile,
            AppBundle appBundle,
            File pkgFile
    ) throws UpdateCancelledException {
        String path = scriptPath.getAbsolutePath();
        if (path.indexOf(' ') >= 0) {
            path = '"' + path + '"';
        }
        final String parameters = "";
        final String workingDirectory = tmpDir.getAbsolutePath();
        Log.getLogger().info("Executing (ShellExecute) [" + workingDirectory + "] " + path);
        // The runas verb asks ShellExecute to start the script with administrator rights; a false
        // result is reported as a cancelled update.
        if (!ShellExecute64.shellExecute(path, parameters, workingDirectory, "runas")) {
            throw new UpdateCancelledException();
        }
    }

    @Override
    public void launchDirectly(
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
    ) throws UpdateCancelledException {
        // Overrides the default so the batch file starts through ShellExecute with no verb, using
        // the same quoting and working directory as launchElevated. No exit code is read, and a
        // false result becomes UpdateCancelledException.
        String path = scriptPath.getAbsolutePath();
        if (path.indexOf(' ') >= 0) {
            path = '"' + path + '"';
        }
        final String parameters = "";
        final String workingDirectory = tmpDir.getAbsolutePath();
        Log.getLogger().info("Executing (ShellExecute) [" + workingDirectory + "] " + path);
        if (!ShellExecute64.shellExecute(path, parameters, workingDirectory)) {
            throw new UpdateCancelledException();
        }
    }
}
