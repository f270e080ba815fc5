// Small working replacement of the maker's util.io library, written from its callers:
// file helpers.
package com.miratra.util.io;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class FileUtil {
  /**
   * The file's path for display: the canonical path when it can be read, else the path as given
   * (which may be relative).
   */
  @NotNull
  public static String toPathString(@NotNull final File file) {
    try {
      return file.getCanonicalPath();
    } catch (IOException e) {
      return file.getPath();
    }
  }
}
