package nortania;

import java.lang.management.ManagementFactory;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The updater's log and the facts it records about the running program; set up by
 * {@link UpdaterLog#init}.
 */
public final class Log {
    private static volatile NamedLogger logger;
    private static volatile AppInfo appInfo;

    static void init(@NotNull AppInfo info, @NotNull NamedLogger updateLogger) {
        appInfo = info;
        logger = updateLogger;
    }

    @NotNull
    public static NamedLogger getLogger() {
        final NamedLogger current = logger;
        return current != null ? current : LoggerFactory.getLogger("update");
    }

    /** The build number of the running program. */
    public static int getBuild() {
        final AppInfo info = appInfo;
        return (info != null ? info : AppInfo.getInstance()).getBuild();
    }

    /** What the updater scripts write into their status files to identify the program. */
    @NotNull
    public static String getDiagnosticInfo() {
        return String.valueOf(getBuild());
    }

    /**
     * The running JVM's own arguments (memory, system properties...), quoted where needed, then the
     * main class of the updater process ({@link NortaNiaUpdater}): its command line up to the arguments.
     */
    @NotNull
    public static String getJvmArgs() {
        final List<String> arguments = ManagementFactory.getRuntimeMXBean().getInputArguments();
        final StringBuilder builder = new StringBuilder();
        for (String argument : arguments) {
            if (argument.startsWith("-agentlib:") || argument.startsWith("-javaagent:")) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            if (argument.indexOf(' ') >= 0 && !argument.startsWith("\"")) {
                builder.append('"').append(argument).append('"');
            } else {
                builder.append(argument);
            }
        }
        return builder.append(builder.length() > 0 ? " " : "").append(NortaNiaUpdater.class.getName()).toString();
    }
}
