package nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Hands out the application's temp folder, created on first use.
 */
@FunctionalInterface
public interface TempFolderSupplier {
  @NotNull
  Path getObject();
}
