/*
 * Holds the external tool list, the 7-Zip executable path and the edit tools, all kept in one
 * preferences node. The constructor first deletes three old keys. It then resolves and stores the
 * 7-Zip path, looking in the Windows registry when no path is stored yet. Finally it loads the
 * tools from the "tools" list and gives a random id to any entry that lacks one. findTool returns
 * the command of the first tool whose effective pattern matches a file name. setTools replaces the
 * in-memory list and rewrites the stored one. buildToolMap builds the platform defaults through
 * addDefaultTools and addTool, then saves them with setTools.
 */
package nortania;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages external tools per extension.
 */
public class ToolSettings {
  private static final NamedLogger LOG = LoggerFactory.getLogger("settings.tools");
  /**
   * Source of the random ints that newToolId turns into hex ids; for example 255 becomes
   * "tool-ff".
   */
  private static final Random RANDOM = new SecureRandom();
  /**
   * Kept in stored order, which matters because findTool returns the first matching tool.
   */
  private final List<ExternalTool> tools = new ArrayList<ExternalTool>();
  private final PreferencesNode settings;
  private final EditTools editTools;
  /**
   * Not final because set7zipPath replaces it and writes the new value to the node.
   */
  private String sevenZipPath;

  /**
   * Appends the default tools to the given {@code list} of tools.
   */
  static public void addDefaultTools(List<ExternalTool> list) {
    // The default shortcuts are collected in a throwaway map and dropped.
    addDefaultTools(list, new HashMap<>());
  }

  ToolSettings(@NotNull PreferencesNode settings) {
    this.settings = settings;
    settings.remove("open");
    settings.remove("reveal");
    settings.remove("terminal");

    String default7z = "7z";
    if (FeatureFlags.isWindows()) {
      default7z += ".exe";
      // The registry is read only while no value is stored, so a stored path always wins over the
      // registry.
      if (!settings.contains("7zipExecutable")) {
        Path path7z = find7ZipInRegistry(default7z);
        if (path7z != null) {
          default7z = path7z.toString();
        }
      }
    }
    // Falls back to "7z", or on Windows to "7z.exe" or the registry path. Writing the value back
    // stores it, so later starts skip the registry lookup.
    sevenZipPath = Preconditions.checkNotNull(this.settings.getString("7zipExecutable", default7z));
    // Saving resolved path to preferences
    this.settings.setString("7zipExecutable", sevenZipPath);

    editTools = new EditTools(this.settings.getList("edit"));

    // Reading inside write lets newly assigned ids be stored in the same step as the tools are
    // loaded.
    this.settings.write(() -> {
      // Read all external tools.
      this.settings.getList("tools").forEachPart(preferences -> {
        String toolIdStr = preferences.getString("id", null);
        String name = preferences.getString("name", null);
        String pattern = Preconditions.checkNotNull(preferences.getString("fileNamePattern", "*"));
        String cmd = preferences.getString("command", null);
        String params = Preconditions.checkNotNull(preferences.getString("parameters", ""));
        String workingDir = preferences.getString("workingDirectory", null);
        // Entries without a name or a command are not loaded.
        if (name == null || cmd == null) {
          return;
        }
        ToolId toolId;
        if (toolIdStr != null) {
          toolId = findToolId(toolIdStr);
        } else {
          // The new id is written back, so the tool keeps the same id, and with it its shortcut
          // key, on later loads.
          toolId = newToolId();
          preferences.setString("id", toolIdString(toolId));
        }
        tools.add(new ExternalTool(toolId, name, pattern, cmd, params, workingDir));
      });
      return null;
    });
  }

  /**
   * The 7zip command line application path when adding a file to an archive.
   */
  public String get7zipPath() {
    return sevenZipPath;
  }

  public void set7zipPath(@NotNull String path) {
    // An unchanged path is not written again.
    if (sevenZipPath.equals(path)) {
      return;
    }
    sevenZipPath = path;
    settings.setString("7zipExecutable", path);
  }

  public EditTools getEditTools() {
    return editTools;
  }

  /**
   * Returns the executable to use to open this file.
   *
   * @param name the file name (no path) to match the tool's extension pattern against.
   * @return the CommandLine of the first matching tool or {@code null}, if no tool matches.
   */
  @Nullable
  public CommandLine findTool(String name) {
    // A tool whose effective pattern is empty is skipped, meaning one whose command uses variables
    // other than file and directory. With patterns "*.sh" then "*", the name "run.sh" gets the
    // first tool's command.
    for (ExternalTool tool : tools) {
      String pattern = tool.getEffectivePattern();
      if(!Hex.isEmpty(pattern) && Patterns.parse(pattern).doesMatch(name)) {
        return tool.getCommand();
      }
    }
    return null;
  }

  public List<ExternalTool> getTools() {
    // Read-only view; changes go through setTools.
    return Collections.unmodifiableList(tools);
  }

  /**
   * Replaces all external tools with the given {@code tools} and saves them.
   */
  public void setTools(List<ExternalTool> tools) {
    CollectionUtils.setAll(this.tools, tools);

    settings.write(() -> {
      settings.getList("tools").writeEach(tools, (tool, preferences) -> {
        // Ids are assigned on the caller's tool objects, so getToolId works on them after saving.
        if (tool.toolId == null) {
          tool.toolId = newToolId();
        }
        // Stored without the "tool-" prefix; findToolId adds it back when loading.
        preferences.setString("id", toolIdString(tool.toolId));
        preferences.setString("name", tool.getName());
        preferences.setString("fileNamePattern", tool.getFileNamePattern());
        preferences.setString("command", Preconditions.checkNotNull(tool.getCommand().getCommand()));
        preferences.setString("parameters", tool.getCommand().getParameters());
        // Written through ParamWriter because the working directory may be null.
        ParamWriter.writeOptional("workingDirectory", tool.getWorkingDirectory(), preferences);
      });
      return null;
    });
  }

  /**
   * Resets the tools to the default ones and returns their default shortcuts.
   */
  @NotNull
  public Map<ToolId, Shortcut> buildToolMap() {
    // Starts from an empty list, so addTool's duplicate check compares the defaults only with each
    // other. The saved list then replaces all existing tools.
    List<ExternalTool> tools = new ArrayList<>();
    Map<ToolId, Shortcut> tool2Shortcut = new HashMap<>();
    addDefaultTools(tools, tool2Shortcut);
    setTools(tools);
    return tool2Shortcut;
  }

  /**
   * Returns the fully qualified 7-zip executable file or {@code null} if it was not found.
   */
  @Nullable
  private Path find7ZipInRegistry(String exeName) {
    // Pass 0 reads the current-user hive and pass 1 the local-machine hive. The first hive whose
    // directory holds the exe as a regular file, not a link, wins.
    for (int i = 0; i < 2; i++) {
      try {
        String pathStr = i == 0
          ? Advapi32Util.registryGetStringValue(WinReg.HKEY_CURRENT_USER, "Software\\7-Zip", "Path")
          : Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, "Software\\7-Zip", "Path");
        Path path = Paths.get(pathStr, exeName);
        if (Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
          LOG.debug("Found 7-zip executable in registry: " + path);
          return path;
        }
      } catch (Win32Exception e) {
        // no 7-Zip registry entry in this hive
      }
    }
    return null;
  }

  private static void addDefaultTools(List<ExternalTool> list, Map<ToolId, Shortcut> tool2Shortcut) {
    ToolId openTool = findToolId("open");
    ToolId execInTerminalTool = findToolId("executeInTerminal");
    ToolId revealTool = findToolId("reveal");
    ToolId terminalTool = findToolId("terminal");
    Shortcut openKey = null;
    // Open tools get no shortcut because openKey is null. Reveal gets Shift+F3 and the terminal
    // gets the keypad divide key.
    Shortcut revealKey = Shortcut.of(SWT.SHIFT, SWT.F3);
    Shortcut terminalKey = Shortcut.of(0, SWT.KEYPAD_DIVIDE);

    String openFileName = "Open File";
    String openTerminalName = "Open Terminal";
    if (FeatureFlags.isMac()) {
      // addTool returns the tool even when it was not added. In that case this pattern only
      // changes an object that is outside the list.
      addTool(openTool, openFileName, "/usr/bin/open", Placeholder.FILE.getPlaceholder(), openKey, list, tool2Shortcut)
        .fileNamePattern = "*";
      addTool(revealTool, "Reveal in Finder", "/usr/bin/open", "--reveal " + Placeholder.SELECTION.getPlaceholder(),
              revealKey, list, tool2Shortcut);
      addTool(terminalTool, openTerminalName, "/usr/bin/open",
              "-b com.apple.Terminal " + Placeholder.DIRECTORY.getPlaceholder(), terminalKey,
              list, tool2Shortcut);
    } else if (FeatureFlags.isWindows()) {
      // Applies only to "*.exe", "*.cmd" and "*.bat" files, while the open tools match every file
      // with "*".
      addTool(execInTerminalTool, "Execute File (in Terminal)", "cmd.exe",
              "/c start \"\"" + Placeholder.FILE.getPlaceholder() + "\"\"", null,
              list, tool2Shortcut).fileNamePattern = "*.exe,*.cmd,*.bat";
      addTool(openTool, openFileName, "cmd.exe",
              "/c \"\"\"\"" + Placeholder.FILE.getPlaceholder() + "\"\"\"\"", openKey, list, tool2Shortcut)
        .fileNamePattern = "*";
      addTool(findToolId("openWith"), "Open File With...", "rundll32.exe",
              "Shell32.dll,OpenAs_RunDLL " + Placeholder.FILE.getPlaceholder(), openKey, list, tool2Shortcut)
        .fileNamePattern = "*";
      addTool(revealTool, "Reveal in Explorer", "explorer.exe",
              "/select, " + Placeholder.SELECTION.getPlaceholder(), revealKey, list, tool2Shortcut);
      addTool(terminalTool, openTerminalName, "cmd.exe",
              "/c start pushd " + Placeholder.DIRECTORY.getPlaceholder(), terminalKey, list, tool2Shortcut);
      addTool(findToolId("netMapDrive"), "Map Network Drive", "rundll32.exe",
              "shell32.dll,SHHelpShortcuts_RunDLL Connect", Shortcut.of(0, SWT.F11), list, tool2Shortcut);
      addTool(findToolId("editEnv"), "Edit Environment Variables", "rundll32.exe",
              "sysdm.cpl,EditEnvironmentVariables", null, list, tool2Shortcut);
    } else {
      addTool(openTool, openFileName, "xdg-open", Placeholder.FILE.getPlaceholder(), openKey, list, tool2Shortcut)
        .fileNamePattern = "*";
      if (new File("/usr/bin/dolphin").exists()) {
        addTool(revealTool, "Reveal in Dolphin", "/usr/bin/dolphin",
                "--select -- " + Placeholder.SELECTION.getPlaceholder(), revealKey, list, tool2Shortcut);
      } else if (new File("/usr/bin/nemo").exists()) {
        addTool(revealTool, "Reveal in Nemo", "/usr/bin/nemo",
                Placeholder.SELECTION.getPlaceholder(), revealKey, list, tool2Shortcut);
      } else if (new File("/usr/bin/dde-file-manager").exists()) {
        addTool(revealTool, "Reveal in Deepin File Manager", "/usr/bin/dde-file-manager",
                Placeholder.SELECTION.getPlaceholder(), revealKey, list, tool2Shortcut);
      } else {
        // Assuming nautilus is installed
        addTool(revealTool, "Reveal in Nautilus", "/usr/bin/nautilus",
                Placeholder.SELECTION.getPlaceholder(), revealKey, list, tool2Shortcut);
      }
      // Uses the first installed terminal emulator
      for (String terminal : Arrays.asList("gnome-terminal", "deepin-terminal", "mate-terminal", "xfce4-terminal",
                                           "io.elementary.terminal", "konsole")) {
        String command = "/usr/bin/" + terminal;
        String wdoption = "--working-directory ";
        // konsole takes "--workdir"; each other listed terminal takes "--working-directory".
        if ("konsole".equals(terminal))
          wdoption = "--workdir ";
        if (new File(command).exists()) {
          addTool(execInTerminalTool, "Execute in Terminal", command,
                  wdoption + Placeholder.DIRECTORY.getPlaceholder() + " -- " + Placeholder.FILE.getPlaceholder(), null,
                  list, tool2Shortcut)
            .fileNamePattern = "*.sh";
          addTool(terminalTool, openTerminalName, command,
                  wdoption + Placeholder.DIRECTORY.getPlaceholder(), terminalKey, list, tool2Shortcut);
          // The first terminal found in list order supplies both terminal tools; the break stops
          // later terminals from adding more.
          break;
        }
      }
    }
  }

  private static ExternalTool addTool(ToolId toolId, String name, String cmdLine, String cmdParams,
                                      @Nullable Shortcut shortcut, List<ExternalTool> list,
                                      Map<ToolId, Shortcut> tool2Shortcut) {
    boolean notAdded = true;
    for (ExternalTool tool : list) {
      // A tool counts as already present when its id matches, or when both its command and its
      // parameters match, since && binds tighter than ||.
      if (Objects.equals(toolId, tool.toolId) || Objects.equals(cmdLine, tool.commandLine.getCommand())
          && Objects.equals(cmdParams, tool.commandLine.getParameters())) {
        notAdded = false;
        break;
      }
    }
    // Created with an empty pattern even when it is not added, so callers can always set
    // fileNamePattern on the returned object.
    ExternalTool externalTool = new ExternalTool(toolId, name, "", cmdLine, cmdParams, null);
    if (notAdded) {
      list.add(externalTool);
      if (shortcut != null) {
        // getToolId needs a non-null id, which findToolId always supplies here.
        tool2Shortcut.put(externalTool.getToolId(), shortcut);
      }
    }
    return externalTool;
  }

  @NotNull
  private static ToolId newToolId() {
    // Negative ints give eight hex digits; for example -1 becomes "tool-ffffffff".
    return findToolId(Integer.toHexString(RANDOM.nextInt()));
  }

  @NotNull
  private static ToolId findToolId(String id) {
    return ToolId.of("tool-" + id);
  }

  private static String toolIdString(ToolId toolId) {
    // Inverse of findToolId: it strips the five-character "tool-" prefix, so "tool-open" gives
    // "open".
    return toolId.getId().substring("tool-".length());
  }
}
