/*
 * Reads CA certificates from a fixed PEM bundle path by building a file-based composite provider
 * for that single file on every call, then logs what it found. A missing or unreadable file yields
 * no certificates, so the composite provider throws a CertificateProviderException naming the
 * path. main() prints how many certificates were found.
 */
package t3.utils.tls.certs;

import java.security.cert.Certificate;
import java.util.List;

import t3.utils.tls.CertificateDiagnostics;

/** 
 * Implementation of a {@link CertificateProvider} which loads the certificates
 * from the PEM bundle file {@code /etc/ssl/certs/ca-certificates.crt}.
 */
class LinuxCertificateProvider implements CertificateProvider {

  private static final String CA_BUNDLE_PATH = "/etc/ssl/certs/ca-certificates.crt";
  
  public static final LinuxCertificateProvider INSTANCE = new LinuxCertificateProvider();
  
  public LinuxCertificateProvider() {
  }
  
  @Override
  public List<Certificate> getCertificates() throws CertificateProviderException {
    // A new provider is built on every call, so the bundle is re-read each time and nothing is
    // cached.
    CertificateProvider provider = CertificateProviders.fromFiles(CA_BUNDLE_PATH);
    List<Certificate> certificates = provider.getCertificates();
    CertificateDiagnostics.logCertificates("LinuxCertificateProvider", certificates);
    return certificates;
  }
  
  /**
   * Test harness.
   */
  public static void main(String[] args) throws CertificateProviderException {
    CertificateProvider provider = LinuxCertificateProvider.INSTANCE;
    List<Certificate> certificates = provider.getCertificates();
    System.out.println("Found " + certificates.size() + " certificates");
  }
}
