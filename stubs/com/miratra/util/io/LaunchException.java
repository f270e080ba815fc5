// Small working replacement of the maker's util.io library, written from its callers:
// a program that could not be started. The category is a short fixed text naming what failed
// (for reports); the message tells the details.
package com.miratra.util.io;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LaunchException extends java.io.IOException {
  private final String category;

  public LaunchException(@NotNull final String category, @Nullable final String message, @Nullable final Throwable cause) {
    super(message, cause);
    this.category = category;
  }

  @NotNull
  public String getCategory() {
    return category;
  }
}
