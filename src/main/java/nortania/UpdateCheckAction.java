package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Asks the update source whether a newer version exists and shows the matching notice.
 */
public final class UpdateCheckAction {
    /** The notices of all checks, shown one at a time. */
    private static final NotificationQueue notices = new NotificationQueue();

    public static void run(@NotNull ProcessEnvironment taskRunner, @NotNull DialogOptions dialogOptions) {
        final UpdateManager manager = new UpdateManager(() -> taskRunner, new UpdateManager.RestartHandler() {
            @Override
            public boolean isRestartSupported() {
                return UpdateFiles.isUpdateSupported();
            }

            /** Installs the downloaded build, whose launcher starts the program again; else exits. */
            @Override
            public void restart() {
                final Runnable update = new InstallationUpdater(taskRunner).createUpdateTask(AppInfo.getInstance(), dialogOptions);
                if (update != null) {
                    update.run();
                    return;
                }
                for (FileManagerWindow window : FileManagerWindow.getWindows()) {
                    window.getShell().close();
                }
            }
        }, notices, new UpdateSource());
        taskRunner.execute(() -> manager.check(AppInfo.getInstance()));
    }
}
