/*
 * Returns the CA certificates accepted by the JVM's default trust manager by initialising a
 * TrustManagerFactory of the default algorithm with no key store and collecting each trust
 * manager's accepted issuers. Any failure, including a trust manager that is not an
 * X509TrustManager, is wrapped in a CertificateProviderException, and the certificates are logged
 * only on success.
 */
package t3.utils.tls.certs;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import t3.utils.ExceptionFormatter;
import t3.utils.tls.CertificateDiagnostics;

/**
 * {@link CertificateProvider} implementation which uses the default trust store as configured
 * by Java.
 */
class DefaultTrustStoreProvider implements CertificateProvider {

  public static DefaultTrustStoreProvider instance = new DefaultTrustStoreProvider();

  @Override
  public List<Certificate> getCertificates() throws CertificateProviderException {
    ArrayList<Certificate> certificates = new ArrayList<>();
    TrustManagerFactory trustManagerFactory = null;
    try {
      trustManagerFactory = TrustManagerFactory.getInstance(
          TrustManagerFactory.getDefaultAlgorithm());
      // A null key store makes the factory fall back to the JVM's default trust store.
      trustManagerFactory.init((KeyStore) null);
      Stream.of(trustManagerFactory.getTrustManagers())
          .forEach(t -> certificates.addAll(Arrays.asList(((X509TrustManager) t).getAcceptedIssuers())));
    } catch (Exception ex) {
      throw new CertificateProviderException(ExceptionFormatter.format(ex), ex);
    }
    CertificateDiagnostics.logCertificates("TrustManagerFactory", certificates);
    return certificates;
  }
}
