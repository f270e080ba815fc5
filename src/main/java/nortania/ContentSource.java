/*
 * Describes a named piece of content that can open a fresh stream, be copied to a destination path
 * with pack options and cancellation, report its length and be closed.
 */
package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import com.miratra.common.io.StreamSource;
import org.jetbrains.annotations.NotNull;

public interface ContentSource extends StreamSource {
  String getName();

  @Override
  @NotNull
  InputStream createStream() throws IOException;

  void readInto(
      @NotNull Path destPath,
      @NotNull FileOperations operations,
      @NotNull PackOptions packOptions, @NotNull Cancellation cancellation) throws IOException;

  long length();

  void close();
}
