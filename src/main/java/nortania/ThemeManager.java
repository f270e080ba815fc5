package nortania;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads the colour theme the program runs with. A theme is a properties file: one of the bundled
 * ones (/nortania/sync-*-theme.properties) or, with a custom theme, the user's own copy in the
 * settings folder (own-light.theme, own-dark.theme, written by --write-default-theme-file).
 */
public final class ThemeManager {
    /** The display data key under which the applied theme's properties are kept. */
    public static final String DISPLAY_DATA_KEY = "nortania.theme";

    private static final NamedLogger LOG = LoggerFactory.getLogger("theme");

    private final File settingsDir;
    private final BooleanSupplier customTheme;

    ThemeManager(@NotNull File settingsDir, @NotNull BooleanSupplier customTheme) {
        this.settingsDir = settingsDir;
        this.customTheme = customTheme;
    }

    /**
     * Applies the theme of the given bundled theme file name, or the platform's own colours for
     * null. The theme's properties are put on the display under {@link #DISPLAY_DATA_KEY}.
     */
    public void apply(@NotNull Display display, @Nullable String themeFile) {
        Properties properties = new Properties();
        if (themeFile != null) {
            try {
                properties = load(themeFile);
            } catch (IOException e) {
                LOG.error("Failed to load theme " + themeFile, e);
            }
        }
        display.setData(DISPLAY_DATA_KEY, properties);
    }

    @NotNull
    private Properties load(@NotNull String themeFile) throws IOException {
        final Properties properties = new Properties();
        final File ownFile = new File(settingsDir, themeFile.contains("light") ? "own-light.theme" : "own-dark.theme");
        if (customTheme.getAsBoolean() && ownFile.isFile()) {
            try (Reader reader = Files.newBufferedReader(ownFile.toPath(), StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
            LOG.info("Theme " + ownFile + " loaded");
            return properties;
        }
        try (InputStream in = ThemeManager.class.getResourceAsStream("/nortania/" + themeFile)) {
            if (in == null) {
                throw new IOException("Theme resource /nortania/" + themeFile + " not found");
            }
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        LOG.info("Theme " + themeFile + " loaded");
        return properties;
    }
}
