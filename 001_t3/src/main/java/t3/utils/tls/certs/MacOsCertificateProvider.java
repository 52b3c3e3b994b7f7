/*
 * Loads certificates from the Apple "KeychainStore" key store, reached through the "Apple"
 * security provider. The store is opened without a stream or password, and its certificates are
 * pulled out by ClientCertificateDecryptor.extractCertificates. A missing provider and load or
 * read failures are both reported as CertificateProviderException, with distinct message prefixes,
 * and the result is logged only on success. main() prints the count.
 */
package t3.utils.tls.certs;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import t3.utils.ExceptionFormatter;
import t3.utils.tls.CertificateDiagnostics;
import t3.utils.tls.ClientCertificateDecryptor;

/**
 * Implementation of a {@link CertificateProvider} which loads the certificates
 * from a KeyStore in Mac OS. Known as Apple KeyStore.
 */
class MacOsCertificateProvider implements CertificateProvider {
  
  public static final MacOsCertificateProvider INSTANCE = new MacOsCertificateProvider();
  
  @Override
  public List<Certificate> getCertificates() throws CertificateProviderException {
    List<Certificate> certificates = new ArrayList<>();
    
    try {
    	KeyStore keyStore = KeyStore.getInstance("KeychainStore", "Apple");
      // Both arguments are null because the store is opened from the provider itself, not from a
      // file.
      keyStore.load(null, null);
      certificates.addAll(ClientCertificateDecryptor.extractCertificates(keyStore));
    } catch (final NoSuchProviderException ex) {
      // This provider is not available, probably because we are not running in Mac OS.
    	throw new CertificateProviderException("Apple KeyStore not found: " + ex.getMessage(), ex);
    } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException ex) {
    	// ExceptionFormatter builds the message here, while the missing-provider branch above uses
    	// the raw exception message.
    	throw new CertificateProviderException("Apple KeyStore: " + ExceptionFormatter.format(ex), ex);
    }
    CertificateDiagnostics.logCertificates("MacOSXCertificateProvider", certificates);
    return certificates;
  }
  
  /**
   * Test harness.
   */
  public static void main(String[] args) throws CertificateProviderException {
    CertificateProvider provider = MacOsCertificateProvider.INSTANCE;
    List<Certificate> certificates = provider.getCertificates();
    System.out.println("Found " + certificates.size() + " certificates");
  }
}
