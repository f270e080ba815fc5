/*
 * Supplies the Linux steps of a self-update: unpacking a bundled JRE with tar, writing a shell
 * launcher that runs java with that JRE and then optionally starts the application, and running
 * the launcher through pkexec. The launcher and the elevation script report back through exit
 * codes and a one-line, comma-separated result file. launchElevated turns the final exit code into
 * UpdateCancelledException or UpdateException. Null checks in every method go through reportNull.
 */
package nortania;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

import com.miratra.util.io.ProcessException;
import com.miratra.common.io.Processes;
import com.miratra.common.io.TempFiles;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LinuxUpdater implements PlatformLauncher
{
	@Override
	@NotNull
	public AppBundlePath getJreDirectory() {
		AppBundlePath jreDirectory = AppBundlePath.of( "jre" );
		if ( jreDirectory == null )
			reportNull( 0 );
		return jreDirectory;
	}

	@Override
	public File createJreArchive( @NotNull File tempDirectory ) throws IOException {
		if ( tempDirectory == null )
			reportNull( 1 );

		// The .tar.gz suffix matches the gzip tar format that extractJre unpacks.
		return TempFiles.create( "sy-jre", ".tar.gz", tempDirectory );
	}

	@Override
	public void extractJre( @NotNull File jreArchive, @NotNull File jreDirectory, @NotNull ProcessEnvironment environment ) throws ProcessException {
		if ( jreArchive == null )
			reportNull( 2 );
		if ( jreDirectory == null )
			reportNull( 3 );
		if ( environment == null )
			reportNull( 4 );
		// tar -C changes into jreDirectory before extracting, so that directory must already
		// exist. The returned output is only logged.
		String output
				= Processes.run(
						Arrays.asList( "tar",
								"-xzf",
								jreArchive.getAbsolutePath(),
								"-C",
								jreDirectory.getAbsolutePath() ),
						environment );
		Log
				.getLogger()
				.info( "extracting jre: " + output );
	}

	/**
	 * On Linux no icon is copied; the method only checks its arguments.
	 */
	@Override
	public void copyIcon( @NotNull AppBundle srcBundle, @NotNull File srcPath, @NotNull File dstPath ) {
		if ( srcBundle == null )
			reportNull( 5 );
		if ( srcPath == null )
			reportNull( 6 );
		if ( dstPath == null )
			reportNull( 7 );
	}

	@Override
	@NotNull
	public File createLauncherScript( @NotNull String javaArguments, @Nullable File smartGitPath, @NotNull File installationDirectory, @NotNull File jreDirectory, @NotNull File tempDirectory, @NotNull File resultFile, @NotNull File outputFile, File fallbackFile, File updaterFile ) throws IOException {
		if ( javaArguments == null )
			reportNull( 8 );
		if ( jreDirectory == null )
			reportNull( 9 );
		if ( installationDirectory == null )
			reportNull( 10 );
		if ( tempDirectory == null )
			reportNull( 11 );
		if ( resultFile == null )
			reportNull( 12 );
		if ( outputFile == null )
			reportNull( 13 );

		// A null smartGitPath means an elevated launch. The result line then records "elevated"
		// instead of "direct", and no application start follows java.
		boolean elevated = smartGitPath == null;
		// The script is created in tempDirectory and made executable further down, because it is
		// started directly rather than through a shell.
		File script = TempFiles.create( "sy-launcher", ".sh", tempDirectory );

		try ( PrintWriter writer = new PrintWriter( new FileWriter( script ) ) ) {
			// Deleting updaterFile first means that if it still exists later, the elevation script
			// knows the launcher never got this far and records pkexec1.
			writer.println( "rm \"" + updaterFile.getAbsolutePath() + "\"" );
			// Both stdout and stderr of the java run go to outputFile. The java path can be
			// replaced through the debug.launcher.javaExecutable setting, with jre/bin/java passed
			// as the default.
			writer.println( "\""
					+ DebugSettings.get( "debug.launcher.javaExecutable", new File( jreDirectory, "bin/java" ).getAbsolutePath() )
					+ "\" " + javaArguments + " > \"" + outputFile.getAbsolutePath() + "\" 2>&1" );
			writer.println( "retcode=$?" );
			// When java fails, the result file gets one line of the form kind,code,mode,build.
			// kind is java if fallbackFile exists and updater otherwise. Example: exit 1 in an
			// elevated run with a fallback present writes java,1,elevated,<build>. The exit code
			// 31 marks this case for the elevation script.
			writer.println( "if [ $retcode != 0 ] ; then" );
			writer.println( "  if [ -f \"" + fallbackFile.getAbsoluteFile() + "\" ] ; then" );
			writer.println( "    echo \"java,$retcode," + (elevated
							? "elevated"
							: "direct") + "," + Log.getBuild() + "\" > \"" + resultFile
									.getAbsolutePath() + "\"" );
			writer.println( "  else " );
			writer.println( "    echo \"updater,$retcode," + (elevated
							? "elevated"
							: "direct") + "," + Log.getBuild() + "\" > \"" + resultFile
									.getAbsolutePath() + "\"" );
			writer.println( "  fi" );
			writer.println( "  exit 31" );
			writer.println( "fi" );
			// The application is started only for direct launches. If it fails, the failure is
			// recorded as smartgit,code,build, but the script still exits 0 because the java step
			// already succeeded.
			if ( smartGitPath != null ) {
				writer.println( "\"" + smartGitPath.getAbsolutePath() + "\"" );
				writer.println( "retcode2=$?" );
				writer.println( "if [ $retcode2 != 0 ] ; then" );
				writer.println( "  echo \"smartgit,$retcode2," + Log.getBuild() + "\" > \"" + resultFile
						.getAbsolutePath() + "\"" );
				writer.println( "  exit 0" );
				writer.println( "fi" );
			}
			writer.println( "exit 0" );
		}
		// If the flag cannot be set, the method throws an IOException rather than returning a
		// script that cannot be started.
		if ( !script.setExecutable( true ) ) {
			throw new IOException( "Could not set executable-flag for '" + script.getAbsolutePath()
					+ "'." );
		}
		if ( script == null )
			reportNull( 14 );
		return script;
	}

	@Override
	public void launchElevated( @NotNull File launcher, @NotNull File launchedCallback, @NotNull File installationDirectory, @NotNull File tempDirectory, @NotNull File resultFile, File outputFile, File errorFile, File updaterFile, File fallbackFile, AppBundle appBundle, File sourceDirectory ) throws IOException, InterruptedException {
		if ( launcher == null )
			reportNull( 15 );
		if ( launchedCallback == null )
			reportNull( 16 );
		if ( installationDirectory == null )
			reportNull( 17 );
		if ( tempDirectory == null )
			reportNull( 18 );
		if ( resultFile == null )
			reportNull( 19 );

		// environment variables passed on through pkexec
		StringBuilder envSettings = new StringBuilder();

		InstallationUpdater.appendEnvReference( "DISPLAY", envSettings );
		InstallationUpdater.appendEnvReference( "XAUTHORITY", envSettings );
		InstallationUpdater.appendEnvReference( "SWT_GTK3", envSettings );
		InstallationUpdater.appendEnvReference( "LD_LIBRARY_PATH", envSettings );
		InstallationUpdater.appendEnvReference( "LIBOVERLAY_SCROLLBAR", envSettings );
		InstallationUpdater.appendEnvReference( "UBUNTU_MENUPROXY", envSettings );

		// This wrapper runs the launcher through pkexec and translates its exit code; it also has
		// to be executable.
		File elevationScript = TempFiles.create( "sy-elevation", ".sh", tempDirectory );

		try ( PrintWriter writer = new PrintWriter( new FileWriter( elevationScript ) ) ) {
			writer.println( "#!/bin/sh" );
			// pkexec starts programs with a reduced environment, so env sets the collected display
			// and toolkit variables again before the launcher runs.
			writer.println( "pkexec env " + envSettings
					.toString() + " \"" + launcher.getAbsolutePath() + "\"" );
			writer.println( "retcode=$?" );
			// Mapping: 0 runs launchedCallback and 126 passes through. If the updater or fallback file
			// exists, pkexec1/pkexec2 is written and the script exits 1/2. Launcher code 31
			// becomes 126, and anything else passes through.
			writer.println( "if [ $retcode -eq 0 ] ; then" );
			writer.println( "  \"" + launchedCallback.getAbsolutePath() + "\"" );
			writer.println( "elif [ $retcode -eq 126 ] ; then" );
			writer.println( "  exit $retcode" );
			writer.println( "elif [ -f \"" + updaterFile.getAbsolutePath() + "\" ] ; then" );
			writer.println( "  echo \"pkexec1,$retcode," + Log.getBuild() + "\" > \"" + resultFile
					.getAbsolutePath() + "\"" );
			writer.println( "  exit 1" );
			writer.println( "elif [ -f \"" + fallbackFile.getAbsolutePath() + "\" ] ; then" );
			writer.println( "  echo \"pkexec2,$retcode," + Log.getBuild() + "\" > \"" + resultFile
					.getAbsolutePath() + "\"" );
			writer.println( "  exit 2" );
			writer.println( "elif [ $retcode -eq 31 ] ; then" );
			writer.println( "  exit 126" );
			writer.println( "fi" );
			writer.println( "exit $retcode" );
		}
		if ( !elevationScript.setExecutable( true ) ) {
			throw new IOException( "Could not set executable-flag for '" + elevationScript.getAbsolutePath()
					+ "'." );
		}

		// The wrapper runs with tempDirectory as its working directory and writes its stdout to
		// outputFile and its stderr to errorFile.
		ProcessBuilder builder = new ProcessBuilder();
		builder.command( elevationScript.getAbsolutePath() );
		builder.redirectOutput( outputFile );
		builder.redirectError( errorFile );
		builder.directory( tempDirectory );
		Process process = InstallationUpdater.startUpdaterProcess( builder );
		// Blocks until the wrapper, and through it the launcher, has finished. Example: the
		// launcher exits 31 while neither updaterFile nor fallbackFile exists, the wrapper turns
		// that into 126, and this method throws UpdateCancelledException; a wrapper exit of 1 or 2
		// ends in UpdateException instead.
		int code = process.waitFor();
		if ( code == 126 ) // the script exits with 126 when the update was cancelled
		{
			throw new UpdateCancelledException();
		}
		// Any other nonzero code becomes a non-recoverable, reportable UpdateException whose
		// description carries the code.
		if ( code != 0 ) {
			throw new UpdateException( "Launching updater failed.", "launching Linux updater failed: " + code, "The process could not be started.", null, false, true );
		}
	}

	// @formatter:off
	private static void reportNull( int i ) {
		// Turns a check index into an exception. Argument indexes get an IllegalArgumentException
		// that names a parameter position; 0 and 14, the return checks, get an
		// IllegalStateException. Example: index 12 picks position 5 and throws "Argument 5 for
		// @NotNull parameter must not be null".
		String format;
		switch ( i ) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
				format = "Argument %s for @NotNull parameter must not be null";
				break;
			default:
				format = "@NotNull method must not return null";
				break;
		}
		Object[] args;
		switch ( i ) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
				args = new Object[]{ "1" };
				break;
			default:
				args = new Object[]{};
				break;
		}
		// Every argument index gets its position here, which replaces the placeholder set above.
		switch ( i ) {
			case 1:
			case 2:
			case 5:
			case 8:
			case 15:
				args[ 0 ] = "0";
				break;
			case 3:
			case 6:
			case 16:
				args[ 0 ] = "1";
				break;
			case 7:
			case 4:
			case 9:
			case 17:
				args[ 0 ] = "2";
				break;
			case 10:
			case 18:
				args[ 0 ] = "3";
				break;
			case 11:
			case 19:
				args[ 0 ] = "4";
				break;
			case 12:
				args[ 0 ] = "5";
				break;
			case 13:
				args[ 0 ] = "6";
				break;
			case 14:
			default:
				break;
		}
		String message = String.format( format, args );

		RuntimeException exception;
		switch ( i ) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
				exception = new IllegalArgumentException( message );
				break;
			default:
				exception = new IllegalStateException( message );
				break;
		}
		throw exception;
	}
	// @formatter:on
}
