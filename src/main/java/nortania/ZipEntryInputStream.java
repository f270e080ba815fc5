/*
 * Wraps a zip entry's data stream so that closing it also closes the ZipFile it was read from,
 * even when closing the entry stream throws.
 */
package nortania;

import java.io.FilterInputStream;
import java.io.InputStream;

import lombok.SneakyThrows;
import org.apache.commons.compress.archivers.zip.ZipFile;

class ZipEntryInputStream extends FilterInputStream {
  final ZipFile zipFile;
  final ZipFileResource resource;

  ZipEntryInputStream(ZipFileResource resource, InputStream in, ZipFile zipFile) {
    super(in);
    this.resource = resource;
    this.zipFile = zipFile;
  }

  @Override
  @SneakyThrows
  public void close() {
    try {
      super.close();
    } finally {
      zipFile.close();
    }
  }
}
