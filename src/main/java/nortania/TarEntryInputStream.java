/*
 * Wraps an entry's data stream so that closing it also closes the tar archive stream it came from,
 * even when closing the wrapped stream throws.
 */
package nortania;

import java.io.FilterInputStream;
import java.io.InputStream;

import lombok.SneakyThrows;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

class TarEntryInputStream extends FilterInputStream {
  final TarArchiveInputStream tarStream;
  final TarFileResource resource;

  TarEntryInputStream(TarFileResource resource, InputStream in, TarArchiveInputStream tarStream) {
    super(in);
    this.resource = resource;
    this.tarStream = tarStream;
  }

  @Override
  @SneakyThrows
  public void close() {
    try {
      super.close();
    } finally {
      tarStream.close();
    }
  }
}
