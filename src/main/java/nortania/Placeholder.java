package nortania;

import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * The menu action of one external tool: runs the tool on the window's selection and is offered in
 * the context menu only where the tool applies.
 * <p>
 * Decision (shared with the tools and viewer owner): {@code Placeholder} is this menu action. The
 * command-line variables FILE, DIRECTORY and SELECTION are the separate enum {@link ToolVariable}
 * (getName(), getPlaceholder()); the constants below re-export them so that ExternalTool and
 * ToolSettings keep writing {@code Placeholder.FILE}.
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

    @NotNull
    public ExternalTool getTool() {
        return tool;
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
        return !released && window.getCurrentEntry() != null;
    }

    @Override
    protected void run() {
        throw new UnsupportedOperationException("not yet");
    }

    @Override
    public void release() {
        released = true;
        window.removeChangeListener(contextListener);
    }
}
