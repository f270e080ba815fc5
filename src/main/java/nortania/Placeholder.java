package nortania;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.miratra.util.io.InputMode;
import com.miratra.util.io.LaunchException;
import com.miratra.util.io.OutputMode;
import com.miratra.util.io.ProcessLauncher;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The menu action of one external tool: runs the tool on the window's selection and is offered in
 * the context menu only where the tool applies.
 * <p>
 * The command-line variables FILE, DIRECTORY and SELECTION are the separate enum
 * {@link ToolVariable} (getName(), getPlaceholder()); the constants below re-export them so that
 * ExternalTool and ToolSettings can write {@code Placeholder.FILE}.
 */
public class Placeholder extends Action implements DisposableTool {
    public static final ToolVariable FILE = ToolVariable.FILE;
    public static final ToolVariable DIRECTORY = ToolVariable.DIRECTORY;
    public static final ToolVariable SELECTION = ToolVariable.SELECTION;

    private final ExternalTool tool;
    private final ActionContext window;
    private final ProcessEnvironment taskRunner;
    private final DialogOptions dialogParent;
    private final Runnable contextListener = this::updateEnabledState;
    private boolean released;

    public Placeholder(@NotNull ExternalTool tool, @NotNull ActionContext window, @NotNull ProcessEnvironment taskRunner,
       @NotNull DialogOptions dialogParent) {
        super(tool.getName());
        this.tool = tool;
        this.window = window;
        this.taskRunner = taskRunner;
        this.dialogParent = dialogParent;
        window.addChangeListener(contextListener);
        updateEnabledState();
    }

    /**
     * True when the entry under the cursor is a file whose name matches the tool's pattern; tools
     * whose command needs more than the file and its directory never apply.
     */
    public boolean isApplicable() {
        final EntryInfo entry = window.getCurrentEntry();
        if (released || entry == null || entry.isParentEntry() || !entry.isFile()) {
            return false;
        }
        return matches(tool.getEffectivePattern(), entry.getName());
    }

    /**
     * Matches name against a pattern list such as "*.txt;*.md" (also separated by commas or
     * spaces), ignoring case.
     */
    static boolean matches(@NotNull String patterns, @NotNull String name) {
        final String lowerName = name.toLowerCase(Locale.ROOT);
        for (String pattern : patterns.split("[;, ]+")) {
            if (pattern.isEmpty()) {
                continue;
            }
            final PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + pattern.toLowerCase(Locale.ROOT));
            if (matcher.matches(Paths.get(lowerName))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean isEnabled() {
        return !released && window.getCurrentEntry() != null && window.getCurrentDirectory() != null;
    }

    /**
     * Runs the tool once per selected entry when its command uses FILE, else once for the whole
     * selection.
     */
    @Override
    protected void run() {
        final Directory directory = window.getCurrentDirectory();
        if (directory == null) {
            return;
        }
        final List<String> selection = new ArrayList<>();
        for (Path path : directory.filter(window.getSelection())) {
            selection.add(path.toString());
        }
        if (!tool.getCommand().getVariables().contains(FILE.getName())) {
            launch(tool.getCommand(), tool.getWorkingDirectory(), directory.getPath(), selection, taskRunner, dialogParent);
            return;
        }
        for (String file : selection) {
            launch(tool.getCommand(), tool.getWorkingDirectory(), directory.getPath(), List.of(file), taskRunner, dialogParent);
        }
    }

    /**
     * Starts command on the task runner with FILE and SELECTION replaced by files and DIRECTORY by
     * directory, in workingDirectory or else in directory; a failure is shown in an error dialog.
     */
    static void launch(@NotNull CommandLine command, @Nullable String workingDirectory, @NotNull Path directory,
       @NotNull List<String> files, @NotNull ProcessEnvironment taskRunner, @NotNull DialogOptions dialogOptions) {
        final Map<String, List<String>> values = Map.of(FILE.getName(), files, DIRECTORY.getName(), List.of(directory.toString()),
           SELECTION.getName(), files);
        final File folder = new File(workingDirectory != null ? workingDirectory : directory.toString());
        taskRunner.submit(() -> {
            try {
                ProcessLauncher.launch(command.getArguments(values), folder, null, OutputMode.DEFAULT, OutputMode.DEFAULT, InputMode.DEFAULT,
                   false, null, null, taskRunner);
            } catch (ParseException | LaunchException e) {
                ErrorDialog.show("Tools", "Failed to launch '" + command + "'.", "Details: " + e.getMessage(), false, dialogOptions);
            }
        });
    }

    @Override
    public void release() {
        released = true;
        window.removeChangeListener(contextListener);
    }
}
