/*
 * Certificate source that opens a file path from the file system; the caller must close the
 * stream.
 */
package t3.utils.tls.certs;

import java.io.FileInputStream;
import java.io.InputStream;

class FileCertificateSource implements CertificateSource {

  final String path;

  FileCertificateSource(String path) {
    this.path = path;
  }

  @Override
  public InputStream openStream() throws Exception {
    return new FileInputStream(path);
  }

  @Override
  public String toString() {
    // CompositeCertificateProvider appends this path to error messages.
    return path;
  }
}
