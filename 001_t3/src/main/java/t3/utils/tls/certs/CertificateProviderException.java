package t3.utils.tls.certs;

/**
 * Thrown by {@link CertificateProvider} when there is a problem retrieving the
 * certificates.
 */
public class CertificateProviderException extends Exception {

  /**
   * Public constructors, so providers in other packages can also report failures.
   */
  public CertificateProviderException(String message) {
    super(message);
  }

  public CertificateProviderException(String message, Throwable cause) {
    super(message, cause);
  }
}
