// Small working replacement of the maker's util.io library, written from its callers:
// receives a process output stream line by line.
package com.miratra.util.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

public abstract class LineHandler {
  /**
   * Called for each line, without its line end.
   */
  protected abstract void handleLine(String line);

  /**
   * Reads the stream to its end, passing each line to handleLine.
   */
  void readAll(@NotNull final InputStream stream, @NotNull final Charset charset) throws IOException {
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset))) {
      String line;
      while ((line = reader.readLine()) != null) {
        handleLine(line);
      }
    }
  }
}
