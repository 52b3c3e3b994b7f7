package t3.utils.tls.certs;

import java.io.InputStream;

/**
 * Interface of a PEM certificate source.
 * Implementations of this interface provide a stream with one or more PEM encoded
 * certificates, which {@link CompositeCertificateProvider} parses.
 */
@FunctionalInterface
interface CertificateSource {

  /**
   * Opens an input stream containing PEM encoded X509 certificates.
   * Lines outside PEM blocks are ignored by {@link CompositeCertificateProvider}.
   * Callers must close the stream returned by this method.
   * @return A valid {@link InputStream}.
   * @throws Exception If the stream cannot be opened for whatever reason.
   */
  InputStream openStream() throws Exception ;
}
