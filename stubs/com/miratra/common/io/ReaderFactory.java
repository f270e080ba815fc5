// Small working replacement of the maker's common.io library, written from its callers:
// turns a stream source into a character reader (the caller picks the charset).
package com.miratra.common.io;

import java.io.IOException;
import java.io.Reader;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface ReaderFactory {
  /**
   * Opens a new reader over the source's content; the caller closes it.
   */
  @NotNull
  Reader createReader(@NotNull StreamSource source) throws IOException;
}
