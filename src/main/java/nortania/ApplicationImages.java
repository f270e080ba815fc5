package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The application's message boxes and its window icons. Every message box is modal and may be
 * shown from any thread; a background thread waits until it is closed. In the show methods
 * appModal makes the box block every window of the application, otherwise only its parent.
 */
public final class ApplicationImages {
    private static final int[] ICON_SIZES = {16, 32, 48, 64, 128};
    private static Image[] icons;

    /**
     * A question with the okLabel button and Cancel; true when okLabel was pressed. For a
     * dangerous action Cancel is the default button.
     */
    public static boolean ask(@NotNull String title, @NotNull String question, @Nullable String details, @NotNull String okLabel, boolean dangerous, @NotNull DialogOptions options) {
        return confirm(MessageDialog.QUESTION, title, question, details, okLabel, dangerous, options);
    }

    /**
     * Like ask, with the icon of type.
     */
    public static boolean confirm(@NotNull MessageType type, @NotNull String title, @NotNull String text, @Nullable String details, @NotNull String okLabel, boolean dangerous, @NotNull DialogOptions options) {
        final Object choice = SwtBootstrap.evaluateSync(() -> new ConfirmDialog(type, title, text, details, okLabel, dangerous, options).open(), null);
        return Integer.valueOf(ConfirmDialog.OK).equals(choice);
    }

    public static void showError(@NotNull String title, @NotNull String text, @Nullable String details, boolean appModal, @NotNull DialogOptions options) {
        show(MessageDialog.ERROR, title, text, details, appModal, options);
    }

    /**
     * Same as {@link #showError}.
     */
    public static void showErrorWithTitle(@NotNull String title, @NotNull String text, @Nullable String details, boolean appModal, @NotNull DialogOptions options) {
        showError(title, text, details, appModal, options);
    }

    public static void showWarning(@NotNull String title, @NotNull String text, @Nullable String details, boolean appModal, @NotNull DialogOptions options) {
        show(MessageDialog.WARNING, title, text, details, appModal, options);
    }

    /**
     * A failure the user can recover from is shown as a warning.
     */
    public static void showRecoverableError(@NotNull String title, @NotNull String text, @Nullable String details, boolean appModal, @NotNull DialogOptions options) {
        showWarning(title, text, details, appModal, options);
    }

    /**
     * Same as {@link #showRecoverableError}.
     */
    public static void showRecoverableWithTitle(@NotNull String title, @NotNull String text, @Nullable String details, boolean appModal, @NotNull DialogOptions options) {
        showWarning(title, text, details, appModal, options);
    }

    /**
     * Something the user asked for cannot be done; shown as a warning.
     */
    public static void showNotPossible(@NotNull String title, @NotNull String text, @Nullable String details, boolean appModal, @NotNull DialogOptions options) {
        showWarning(title, text, details, appModal, options);
    }

    public static void showMessage(@NotNull String title, @NotNull String text, @Nullable String details, boolean appModal, @NotNull DialogOptions options) {
        show(MessageDialog.INFO, title, text, details, appModal, options);
    }

    private static void show(MessageType type, String title, String text, @Nullable String details, boolean appModal, DialogOptions options) {
        SwtBootstrap.evaluateSync(() -> new ButtonDialog(appModal, type, title, text, details, java.util.Collections.singletonList("OK"), 0, options).open(), null);
    }

    /**
     * The application icon in every size that is bundled, smallest first; loaded on first use.
     * Empty without a display.
     */
    @NotNull
    public static Image[] getAll() {
        final Object result = SwtBootstrap.evaluateSync(ApplicationImages::loadIcons, null);
        return result != null ? (Image[]) result : new Image[0];
    }

    private static Image[] loadIcons() {
        final Display display = Display.getCurrent();
        if (icons == null || icons.length > 0 && icons[0].isDisposed()) {
            final List<Image> loaded = new ArrayList<>();
            for (int size : ICON_SIZES) {
                try (InputStream stream = ApplicationImages.class.getResourceAsStream("/nortania/images/app-" + size + ".png")) {
                    if (stream != null) {
                        loaded.add(new Image(display, stream));
                    }
                } catch (IOException | RuntimeException e) {
                    LoggerFactory.getLogger("gui.images").warn("Could not load application icon " + size, e);
                }
            }
            icons = loaded.toArray(new Image[0]);
        }
        return icons.clone();
    }
}
