package nortania;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Same as {@link UpdateFiles#resolveDir(String, String)}: the folder the update sources live in.
 */
public final class UpdaterPaths {
    @NotNull
    public static File get(@NotNull String appName, @NotNull String vendorName) {
        return UpdateFiles.resolveDir(appName, vendorName);
    }
}
