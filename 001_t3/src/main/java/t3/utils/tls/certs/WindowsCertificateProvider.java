/*
 * Reads certificates from the Windows-ROOT and Windows-MY key stores, in that order, logging each
 * store's certificates separately. They are returned as one concatenated list without removing
 * duplicates. If either store fails to load, the whole call throws a CertificateProviderException
 * and nothing is returned. main() prints the total count.
 */
package t3.utils.tls.certs;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import t3.utils.ExceptionFormatter;
import t3.utils.tls.CertificateDiagnostics;
import t3.utils.tls.ClientCertificateDecryptor;

/**
 * Implementation of a {@link CertificateProvider} which loads the certificates
 * from the Windows-ROOT and Windows-MY KeyStores.
 */
class WindowsCertificateProvider implements CertificateProvider {
  
  public static final WindowsCertificateProvider INSTANCE = new WindowsCertificateProvider();
  
  @Override
  public List<Certificate> getCertificates() throws CertificateProviderException {
    List<Certificate> localMachineCerts = loadWindowsStore("Windows-ROOT");
    CertificateDiagnostics.logCertificates("Windows-ROOT", localMachineCerts);
    // Runs only when Windows-ROOT loaded, since a failure there has already thrown.
    List<Certificate> currentUserCerts =  loadWindowsStore("Windows-MY");
    CertificateDiagnostics.logCertificates("Windows-MY", currentUserCerts);
    List<Certificate> certificates = new ArrayList<>();
    certificates.addAll(localMachineCerts);
    // Certificates present in both stores appear twice here; CertificateProviders.fetchAll later
    // removes duplicates with distinct().
    certificates.addAll(currentUserCerts);
    return certificates;
  }

  private List<Certificate> loadWindowsStore(final String storeName) throws CertificateProviderException {
    try {
      final KeyStore keyStore = KeyStore.getInstance(storeName);
      // Both arguments are null because these stores are read from the operating system, not from
      // a stream.
      keyStore.load(null, null);
      return ClientCertificateDecryptor.extractCertificates(keyStore);
    } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException ex) {
      throw new CertificateProviderException("Windows KeyStore: " + ExceptionFormatter.format(ex), ex);
    }
  }

  /**
   * Test harness.
   */
  public static void main(String[] args) throws CertificateProviderException {
    WindowsCertificateProvider provider = WindowsCertificateProvider.INSTANCE;
    List<Certificate> certificates = provider.getCertificates();
    System.out.println("Found " + certificates.size() + " certificates");
  }
}
