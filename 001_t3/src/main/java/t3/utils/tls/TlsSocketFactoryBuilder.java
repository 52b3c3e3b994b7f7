/*
 * Collects TLS client settings through chained setters and turns them into a
 * ConfiguredSslSocketFactory in build(). build() loads each added key file into an in-memory key
 * store for client authentication and picks the trust managers from the trust mode and certificate
 * provider. It then initialises an SSLContext for the chosen protocol and wraps its socket factory
 * together with optional SNI parameters and the base socket factory. The trust setters always
 * change trustMode and certificateProvider as a pair, and build() rejects a null provider unless
 * the mode is ACCEPT_ANY. Every checked failure comes out as a TlsConfigException.
 */
package t3.utils.tls;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import net.schmizz.sshj.userauth.password.PasswordUtils;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.tls.certs.CertificateProvider;
import t3.utils.tls.certs.CertificateProviderException;
import t3.utils.tls.certs.CertificateProviders;

public class TlsSocketFactoryBuilder {

  /**
   * Only handed to CertificateTrustManager; under ACCEPT_ANY it is ignored.
   */
  private Consumer certificateCallback = null;

  // key files with their optional passwords
  private List<Pair<String, char[]>> keyEntries = new ArrayList<>(2);

  /**
   * Passed to SSLContext.getInstance in build(); an unknown name surfaces as an "unsupported
   * algorithm" TlsConfigException.
   */
  private String protocol = "SSL";

  private CertificatePreference trustMode = CertificatePreference.DEFAULT;

  /**
   * Starts with the default provider set while trustMode is DEFAULT, so build() validates against
   * it unless a trust setter is called.
   */
  private CertificateProvider certificateProvider = CertificateProviders.defaultProviders();

  private SNIHostName sniHostName = null;

  /**
   * Null means build() falls back to SocketFactory.getDefault().
   */
  private SocketFactory baseSocketFactory = null;

  private TlsSocketFactoryBuilder() {}

  /**
   * Starts a new {@link TlsSocketFactoryBuilder}.
   */
  public static TlsSocketFactoryBuilder create() {
    return new TlsSocketFactoryBuilder();
  }

  /**
   * Sets the callback handed to the trust manager used for certificate verification.
   */
  public TlsSocketFactoryBuilder setCertificateCallback(Consumer certificateCallback) {
    this.certificateCallback = certificateCallback;
    return this;
  }

  /**
   * Adds a certificate/key pair of files.
   * @param keyFile The key file to add.
   */
  public TlsSocketFactoryBuilder addKey(String keyFile) {
    // A null password is stored for this file and passed to the decryptor as is.
    this.keyEntries.add(new Pair(keyFile, null));
    return this;
  }

  /**
   * Adds a certificate/key pair of files (with a password).
   * @param keyFile The key file to add.
   * @param password The keyfile password
   */
  public TlsSocketFactoryBuilder addKeyWithPassword(String keyFile, char[] password) {
    // The array is cloned, so the caller can wipe its own copy right away; clearPasswords() wipes
    // only the builder's copies.
    this.keyEntries.add(new Pair(keyFile, password!=null ? password.clone() : null));
    return this;
  }

  public TlsSocketFactoryBuilder setProtocol(String protocol) {
    this.protocol = protocol;
    return this;
  }

  /**
   * Accepts any server certificate without validation.
   */
  public TlsSocketFactoryBuilder trustAnyCertificate() {
    this.trustMode = CertificatePreference.ACCEPT_ANY;
    // Clearing the provider is what selects AcceptAnyTrustManager in build().
    this.certificateProvider = null;
    return this;
  }

  /**
   * Validates the certificate chain using the default Java trust store together with
   * the operating system's certificate store.
   */
  public TlsSocketFactoryBuilder trustOsCertificates() {
    this.trustMode = CertificatePreference.FROM_OS;
    this.certificateProvider = CertificateProviders.defaultProviders();
    return this;
  }

  public TlsSocketFactoryBuilder setSniHostName(String serverNameIndication) {
    // Null or empty turns SNI off; otherwise SNIHostName checks the syntax, and its failure
    // becomes an IllegalArgumentException that quotes the rejected name.
    if (serverNameIndication == null || serverNameIndication.isEmpty()) {
      sniHostName = null;
    } else {
      try {
        sniHostName = new SNIHostName(serverNameIndication);
      } catch (Exception e) {
        throw new IllegalArgumentException("SNI host name '" + serverNameIndication + "' is malformed. (Details: \"" + e.getMessage() + "\")");
      }
    }
    return this;
  }

  /**
   * Validates the certificate chain using the given certificates.
   * @param trustedCertificateFiles A list of X.509 certificate files.
   */
  public TlsSocketFactoryBuilder trustFromFiles(String... trustedCertificateFiles) {
  	trustMode = CertificatePreference.FROM_FILE;
    certificateProvider = CertificateProviders.fromFiles(trustedCertificateFiles);
    return this;
  }

  /**
   * Validates the certificate chain using the given certificates. The certificates must
   * be on the classpath.
   * @param resourceFiles A list of X.509 certificate files.
   */
  public TlsSocketFactoryBuilder trustFromResources(String... resourceFiles) {
    trustMode = CertificatePreference.FROM_RESOURCE;
    certificateProvider = CertificateProviders.fromResources(resourceFiles);
    return this;
  }

  /**
   * Sets the SocketFactory used to create the underlying sockets.
   */
  public TlsSocketFactoryBuilder setSocketFactory(SocketFactory socketFactory) {
    this.baseSocketFactory = socketFactory;
    return this;
  }

  /**
   * Erases the passwords
   */
  public void clearPasswords() {
    // build() reads these same arrays to decrypt the key files, so call this only after the last
    // build().
    keyEntries.forEach(keyEntry -> PasswordUtils.blankOut(keyEntry.getSecond()));
  }
  
  /**
   * Builds the {@link SSLSocketFactory}.
   * @return The {@link SSLSocketFactory}.
   * @throws TlsConfigException If any error occurs building the factory.
   */
  public SSLSocketFactory build() throws TlsConfigException {

    try {

      // With no key files an empty array is passed to the SSLContext, so no client key material is
      // configured.
      KeyManager [] keyManagers = new KeyManager[0];

      if (!keyEntries.isEmpty()) {
        KeyStore keyStore;

        try {
          // "BKS" needs the Bouncy Castle provider registered; without it getInstance fails and
          // the error is reported as a key store initialisation failure.
          keyStore = KeyStore.getInstance("BKS");
          // Loading from a null stream creates an empty in-memory key store.
          keyStore.load(null, "".toCharArray());
        } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException e) {
          throw new TlsConfigException("Error initializing SSL key store: " + e.getMessage(), e);
        }

        for (Pair<String, char[]> keyEntry: keyEntries) {
          Pair<List<PrivateKey>, List<Certificate>> keyAndCertificate = ClientCertificateDecryptor.loadKeysAndCertificates(
              keyEntry.getFirst(),
              keyEntry.getSecond(), null);
          // A file without any private key aborts the whole build, even if other files are fine.
          if(keyAndCertificate.getFirst().size() < 1) {
            Logger.warn("NO private keys found");
            throw new TlsConfigException("No private keys found in "+keyEntry.getFirst());
          }
          // The whole certificate list of the file becomes one chain, shared by every key from
          // that file.
          Certificate[] certChain = keyAndCertificate.getSecond().toArray(new Certificate[keyAndCertificate.getSecond().size()]);
          for(int i = 0 ; i < keyAndCertificate.getFirst().size(); i++) {
            PrivateKey key = keyAndCertificate.getFirst().get(i);
            // The alias is the file name plus the key index, e.g. "client.pem0" and "client.pem1";
            // adding the same file twice reuses those aliases, so the later entries overwrite the
            // earlier ones.
            keyStore.setKeyEntry(keyEntry.getFirst()+i, key, "".toCharArray(), certChain);
          }
        }

        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        // Must use the same password the entries were stored with, or recovering the keys fails
        // with UnrecoverableKeyException.
        kmf.init(keyStore, "".toCharArray());
        keyManagers = kmf.getKeyManagers();

      }

      TrustManager[] trustManagers;

      if (certificateProvider == null) {
        // A null provider is only legal after trustAnyCertificate().
        if (trustMode != CertificatePreference.ACCEPT_ANY) {
          Logger.error("Certificate provider is null while factory is configured to NOT accept self-signed");
          throw new TlsConfigException("Configuration error: invalid certificate provider");
        }
        trustManagers = new TrustManager[]{new AcceptAnyTrustManager()};
      } else {
        // build certificates
        try {
          List<Certificate> certificates = certificateProvider.getCertificates();
          if (certificates.isEmpty()) {
            // A provider that returns an empty list without failing still fails the build, since a
            // trust manager with no certificates could not validate anything.
            throw new TlsConfigException("No certificates found");
          }
          trustManagers = new TrustManager[]{new CertificateTrustManager(certificates, certificateCallback)};
        } catch (CertificateProviderException e) {
          Logger.error(e, "Error getting certificates");
          throw new TlsConfigException("Failed to get certificates: " + e.getMessage(), e);
        }
      }

      // Init context
      SSLContext sslContext = SSLContext.getInstance(protocol);
      sslContext.init(keyManagers, trustManagers, new SecureRandom());

      // Build socket factory.
      final SSLSocketFactory result = sslContext.getSocketFactory();

      // Build SSL parameters (if SNI is required).
      SSLParameters sslParameters = null;
      // Without an SNI name the parameters stay null and the factory leaves each socket's defaults
      // alone.
      if (sniHostName != null) {
        sslParameters = new SSLParameters();
        sslParameters.setServerNames(Lists.newArrayList(new SNIServerName[]{sniHostName}));
      }

      return new ConfiguredSslSocketFactory(
          this,
          baseSocketFactory!=null?baseSocketFactory:SocketFactory.getDefault(),
          result,
          sslParameters);

    } catch (KeyManagementException | KeyStoreException | UnrecoverableKeyException e) {
      Logger.error(e);
      throw new TlsConfigException("key management error: " + e.getMessage(), e);
    } catch (NoSuchAlgorithmException e) {
      Logger.error(e);
      throw new TlsConfigException("unsupported algorithm: " + e.getMessage(), e);
    } catch (CertificateException e) {
      // Unlike the other branches, certificate errors are rethrown without logging.
      throw new TlsConfigException(e.getMessage(), e);
    } catch (TlsConfigException e) {
      // Also catches the TlsConfigExceptions thrown inside the try above, so each is logged once
      // before it propagates.
      Logger.error(e);
      throw e;
    }
  }
}
