/*
 * Runs one 7z command and streams its output lines through parseOutput, which picks the version
 * from the banner and passes other lines to the onLine hook that subclasses override; lines on the
 * error stream are only logged. Arguments start with the executable, the command and -scsUTF-8,
 * followed by whatever addArgument appends, so switches and paths must be added before execute.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

import com.miratra.util.io.ProcessException;
import com.miratra.util.io.ProcessMode;
import com.miratra.util.io.ProcessRunner;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SevenZipProcess {
  static final NamedLogger LOG = LoggerFactory.getLogger("7z");

  private final VersionHolder version;
  private final List arguments;

  @NotNull
  private final ProcessEnvironment environment;

  public SevenZipProcess(@NotNull String sevenZipPath, @NotNull String command, @NotNull ProcessEnvironment environmentProvider) {
    if (sevenZipPath == null) throwNullArgument(0);
    if (command == null) throwNullArgument(1);
    if (environmentProvider == null) throwNullArgument(2);
    version = new VersionHolder();
    arguments = new ArrayList();
    environment = environmentProvider;
    arguments.add(sevenZipPath);
    arguments.add(command);
    arguments.add("-scsUTF-8");
  }

  public final void addArgument(String arg) {
    arguments.add(arg);
  }

  /**
   * Any exit code other than 0 is raised as a ProcessException carrying that code.
   */
  public final void execute() throws ProcessException {
    OutputForwarder output = new OutputForwarder(this);
    ErrorForwarder error = new ErrorForwarder(this);
    int result = ProcessRunner.run(arguments, null, null, output, error, ProcessMode.DEFAULT, false, null, null, environment);
    if (result != 0) {
      throw new ProcessException("The 7z executable returned " + result + " instead of the expected 0");
    }
  }

  protected void parseOutput(String line) {
    LOG.debug(line);
    if (version.get() == null) {
      String versionPrefix = "7-Zip ";
      if (line.startsWith(versionPrefix)) {
        // the version sits between the prefix and the copyright notice of the banner line
        int copyrightStart = line.indexOf(" Copyright (c) 1999-20");
        if (copyrightStart > 0) {
          String versionString = line.substring(versionPrefix.length(), copyrightStart).trim().replaceFirst("^([^0-9\\s]\\S*\\s+)*", "");
          // Keeps only the first word, e.g. "16.02 (x64) :" before the notice yields "16.02";
          // words before the number ("[64] 26.02", "(z) 26.02") are dropped above.
          int firstSpace = versionString.indexOf(' ');
          if (firstSpace > 0) {
            versionString = versionString.substring(0, firstSpace);
          }
          version.set(versionString);
          LOG.info("7z version: " + versionString);
        }
        return;
      }
    }
    onLine(line);
  }

  protected void onLine(String line) {
  }

  public final boolean hasModernSwitches() {
    // True only when the banner version sorts after 9.20; a missing banner is compared as "9".
    return IntComparator.compareVersions((String) Defaults.orDefault(getVersion(), "9"), "9.20") > 0;
  }

  @Nullable
  public final String getVersion() {
    return (String) version.get();
  }

  private static void throwNullArgument(int i) {
    String argName = new String[]{"0", "1", "2"}[i];
    String message = String.format("Argument %s for @NotNull parameter must not be null", new Object[]{argName});
    throw new IllegalArgumentException(message);
  }
}
