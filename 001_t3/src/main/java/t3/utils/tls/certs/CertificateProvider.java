package t3.utils.tls.certs;

import java.security.cert.Certificate;
import java.util.List;

/**
 * Interface of a component able to return a list of certificates.
 */
@FunctionalInterface
public interface CertificateProvider {

  /**
   * Returns a list of all certificates the provider has access to.
   * @throws CertificateProviderException If the certificates cannot be retrieved.
   */
  List<Certificate> getCertificates() throws CertificateProviderException;
}
