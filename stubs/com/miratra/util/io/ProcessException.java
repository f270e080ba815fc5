// Small working replacement of the maker's util.io library, written from its callers:
// a process that could not be run or ended with a failure. The one ProcessException of all
// the maker's io packages.
package com.miratra.util.io;

import org.jetbrains.annotations.Nullable;

public class ProcessException extends com.miratra.common.io.ArchiveException {
  public ProcessException(@Nullable final String message) {
    super(message);
  }

  public ProcessException(@Nullable final String message, @Nullable final Throwable cause) {
    super(message, cause);
  }
}
