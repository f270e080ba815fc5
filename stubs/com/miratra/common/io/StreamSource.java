// Small working replacement of the maker's common.io library, written from its callers:
// something that can open its content as a fresh input stream, any number of times.
package com.miratra.common.io;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public interface StreamSource {
  /**
   * Opens a new stream over the whole content; the caller closes it.
   */
  @NotNull
  InputStream createStream() throws IOException;
}
