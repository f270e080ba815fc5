/*
 * Runs as a separate updater process. main reads the arguments, deletes the start marker file and
 * opens sy-log.txt in the updater folder, then calls install. install finds the build's .control
 * file among the version folders, reads it as an AppBundle, and places each entry in the
 * installation: the JRE entry is extracted and all others are copied. It then makes the named
 * start files executable and writes build.properties. Any IOException, ArchiveException or
 * RuntimeException is logged and written as a failure file, and the process exits with status 1.
 */
package nortania;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.miratra.common.io.ArchiveException;
import com.miratra.common.io.FileUtils;

/**
 * The updater process that the launcher script of {@link InstallationUpdater} runs (arguments:
 * installation, build, handle file, the folder of "updater", the file whose removal shows that the
 * updater runs; smartboot.sourceDirectory: the update sources). It installs the build's content
 * files, records the build in build.properties and marks success; sy-log.txt and a failure file
 * are read back at the next start.
 */
public final class NortaNiaUpdater {
    public static void main(String[] args) throws IOException {
        // as NortaNiaApp does: the updater's files are named after these
        UiStrings.initTexts("NortaNia", "NortaNia", "product@vendor.example", "sales@vendor.example", "vendor", "vendor");
        final File installationDir = new File(args[0]);
        // A build argument that is not a number throws here, before the log exists, and is not
        // caught.
        final int build = Integer.parseInt(args[1]);
        final File updaterDir = InstallationUpdater.getUpdaterDir(new File(args[3]));
        new File(args[4]).delete();
        // Autoflush makes every println and stack trace reach the file, even though System.exit
        // ends the process without closing the writer.
        try (PrintWriter log = new PrintWriter(new FileWriter(new File(updaterDir, "sy-log.txt"), StandardCharsets.UTF_8), true)) {
            log.println("Updating '" + installationDir + "' to build " + build);
            try {
                install(new File(System.getProperty("smartboot.sourceDirectory")), installationDir, build, log);
                InstallationUpdater.markUpdateSuccessful(updaterDir);
                log.println("Done");
            } catch (IOException | ArchiveException | RuntimeException e) {
                e.printStackTrace(log);
                InstallationUpdater.writeFailureFile("Updating '" + installationDir + "' to build " + build + " failed: " + e.getMessage(), updaterDir, e);
                System.exit(1);
            }
        }
    }

    private static void install(File sourceDir, File installationDir, int build, PrintWriter log) throws IOException, ArchiveException {
        File controlFile = null;
        // Every version folder is checked; if several hold the build's control file, the last one
        // listed wins.
        for (File versionDir : FileUtils.listFiles(sourceDir)) {
            if (new File(versionDir, build + ".control").isFile()) {
                controlFile = new File(versionDir, build + ".control");
            }
        }
        if (controlFile == null) {
            throw new IOException("The update sources '" + sourceDir + "' hold no build " + build + ".");
        }
        final AppBundle bundle;
        try (InputStream stream = new FileInputStream(controlFile)) {
            bundle = AppBundle.read(stream);
        }

        // An InstallationUpdater is built with an executor that runs tasks at once, only to get
        // its platform.
        final PlatformLauncher platform = new InstallationUpdater(Runnable::run).platform;
        for (BundleEntry entry : bundle.getEntries()) {
            log.println("Installing " + entry);
            final File source = new File(sourceDir, entry.getFileName());
            final File target = new File(installationDir, entry.getPath().getPath());
            // The entry whose path equals the platform's JRE directory is extracted into that
            // directory. Every other entry is copied as one file after its parent folders are
            // created.
            if (entry.getPath().equals(platform.getJreDirectory())) {
                FileUtils.createDirectories(target);
                platform.extractJre(source, target, Runnable::run);
            } else {
                FileUtils.createDirectories(target.getParentFile());
                FileUtils.copyFile(source, target);
            }
        }
        for (String start : new String[] { bundle.getPrimaryArch(), bundle.getSecondaryArch() }) {
            // An empty architecture name means there is no such start file.
            if (!start.isEmpty()) {
                new File(installationDir, start).setExecutable(true);
            }
        }
        // Written last, so the build is recorded only after all entries are in place. For example,
        // build 123 gives "build=123" and a newline, replacing any earlier content.
        Files.writeString(new File(installationDir, "build.properties").toPath(), "build=" + build + "\n");
    }
}
