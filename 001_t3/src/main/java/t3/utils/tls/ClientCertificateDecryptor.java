/*
 * Turns a client certificate file into lists of private keys and certificates, and turns such
 * lists back into PEM text. loadKeysAndCertificates reads the whole file, then routes it either to
 * the PEM parser or to a JCA key store loader. Both return a pair whose first list holds the keys
 * and whose second holds the certificates, and either list may be empty. Failures in reading,
 * parsing or decryption all surface as CertificateException with the cause attached. The other
 * helpers pull certificates out of an already loaded key store and shorten distinguished names for
 * display.
 */
package t3.utils.tls;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.apache.commons.math3.util.Pair;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;

/**
 * Reads client certificates with their private keys from PEM files (plain or password-protected
 * keys) or PKCS#12 files, and writes them back as plain PEM.
 */
public final class ClientCertificateDecryptor {

	private ClientCertificateDecryptor() {
	}

	/**
	 * The private keys and certificates of the given file.
	 *
	 * @param path         PEM or PKCS#12 file
	 * @param password     password of the key or key store, null for none
	 * @param keyStoreType key store type of the file, null to tell PEM and PKCS#12 apart by the
	 *                     contents
	 */
	public static Pair<List<PrivateKey>, List<Certificate>> loadKeysAndCertificates(String path, char[] password, String keyStoreType)
			throws CertificateException {
		byte[] bytes;
		try {
			bytes = Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			throw new CertificateException("Cannot read " + path + ": " + e.getMessage(), e);
		}
		// An explicit key store type always wins. Without one, a file whose first 4096 bytes lack
		// a PEM header is taken as PKCS12: a binary .p12 file goes to readKeyStore, while a text
		// file containing "-----BEGIN CERTIFICATE-----" goes to readPem.
		if (keyStoreType != null || !looksLikePem(bytes)) {
			return readKeyStore(bytes, password, keyStoreType == null ? "PKCS12" : keyStoreType);
		}
		return readPem(bytes, password);
	}

	public static Pair<List<PrivateKey>, List<Certificate>> readCertificateAndKey(String path, char[] password, String keyStoreType)
			throws CertificateException {
		return loadKeysAndCertificates(path, password, keyStoreType);
	}

	private static boolean looksLikePem(byte[] bytes) {
		// Only a prefix is decoded, so large binary files cost little; an empty file yields an
		// empty string and is treated as a key store.
		String head = new String(bytes, 0, Math.min(bytes.length, 4096), StandardCharsets.US_ASCII);
		return head.contains("-----BEGIN ");
	}

	private static Pair<List<PrivateKey>, List<Certificate>> readPem(byte[] bytes, char[] password) throws CertificateException {
		List<PrivateKey> keys = new ArrayList<>();
		List<Certificate> certificates = new ArrayList<>();
		JcaPEMKeyConverter keyConverter = new JcaPEMKeyConverter();
		JcaX509CertificateConverter certificateConverter = new JcaX509CertificateConverter();
		try (Reader reader = new InputStreamReader(new ByteArrayInputStream(bytes), StandardCharsets.US_ASCII);
			 PEMParser parser = new PEMParser(reader)) {
			Object o;
			// Objects are taken in file order, and a PEM object of any other type is skipped
			// without error.
			while ((o = parser.readObject()) != null) {
				if (o instanceof X509CertificateHolder) {
					certificates.add(certificateConverter.getCertificate((X509CertificateHolder) o));
				} else if (o instanceof PEMKeyPair) {
					keys.add(keyConverter.getKeyPair((PEMKeyPair) o).getPrivate());
				} else if (o instanceof PEMEncryptedKeyPair) {
					// Checked before decrypting so that a missing password gives a clear message
					// rather than a decryptor failure; an empty array counts as missing.
					requirePassword(password);
					PEMKeyPair pair = ((PEMEncryptedKeyPair) o).decryptKeyPair(new JcePEMDecryptorProviderBuilder().build(password));
					keys.add(keyConverter.getKeyPair(pair).getPrivate());
				} else if (o instanceof PKCS8EncryptedPrivateKeyInfo) {
					requirePassword(password);
					// Encrypted PKCS#8 keys need this decryptor, while the traditional OpenSSL
					// encrypted form above uses the PEM decryptor.
					InputDecryptorProvider decryptor = new JceOpenSSLPKCS8DecryptorProviderBuilder().build(password);
					keys.add(keyConverter.getPrivateKey(((PKCS8EncryptedPrivateKeyInfo) o).decryptPrivateKeyInfo(decryptor)));
				} else if (o instanceof PrivateKeyInfo) {
					keys.add(keyConverter.getPrivateKey((PrivateKeyInfo) o));
				}
			}
		} catch (IOException | PKCSException | org.bouncycastle.operator.OperatorCreationException e) {
			throw new CertificateException("Cannot read the client certificate: " + e.getMessage(), e);
		}
		return new Pair<>(keys, certificates);
	}

	private static void requirePassword(char[] password) throws CertificateException {
		if (password == null || password.length == 0) {
			throw new CertificateException("The private key is encrypted but no password was given");
		}
	}

	private static Pair<List<PrivateKey>, List<Certificate>> readKeyStore(byte[] bytes, char[] password, String type) throws CertificateException {
		List<PrivateKey> keys = new ArrayList<>();
		List<Certificate> certificates = new ArrayList<>();
		try {
			KeyStore keyStore = KeyStore.getInstance(type);
			// The same password opens the store and, below, each of its key entries.
			keyStore.load(new ByteArrayInputStream(bytes), password);
			for (String alias : Collections.list(keyStore.aliases())) {
				if (keyStore.isKeyEntry(alias)) {
					java.security.Key key = keyStore.getKey(alias, password);
					if (key instanceof PrivateKey) {
						keys.add((PrivateKey) key);
					}
					// The whole chain is added, so the certificate list gets the leaf first and
					// then any intermediates; an entry without a chain adds nothing here.
					Certificate[] chain = keyStore.getCertificateChain(alias);
					if (chain != null) {
						Collections.addAll(certificates, chain);
					}
				} else if (keyStore.getCertificate(alias) != null) {
					certificates.add(keyStore.getCertificate(alias));
				}
			}
		} catch (IOException | java.security.GeneralSecurityException e) {
			throw new CertificateException("Cannot read the client certificate: " + e.getMessage(), e);
		}
		return new Pair<>(keys, certificates);
	}

	/** The keys and certificates as plain (unencrypted) PEM text. */
	public static String toPem(List keys, List certificates) throws CertificateException {
		StringWriter out = new StringWriter();
		// Closing the writer flushes its buffer into the StringWriter, which is why the text is
		// read only after the try block.
		try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
			// Certificates are written first and keys after them, all without encryption.
			for (Object certificate : certificates) {
				writer.writeObject(certificate);
			}
			for (Object key : keys) {
				writer.writeObject(key);
			}
		} catch (IOException e) {
			throw new CertificateException("Cannot write PEM: " + e.getMessage(), e);
		}
		return out.toString();
	}

	/** The certificates of every entry of the key store. */
	public static List<Certificate> extractCertificates(KeyStore keyStore) throws KeyStoreException {
		List<Certificate> certificates = new ArrayList<>();
		Enumeration<String> aliases = keyStore.aliases();
		while (aliases.hasMoreElements()) {
			// For a key entry this gives only the first certificate of its chain; an entry with no
			// certificate returns null and fails the instanceof check.
			Certificate certificate = keyStore.getCertificate(aliases.nextElement());
			if (certificate instanceof X509Certificate) {
				certificates.add(certificate);
			}
		}
		return certificates;
	}

	/**
	 * The short name of an X.509 user (a distinguished name such as "CN=alice,OU=dev"): its common
	 * name; any other user name is returned unchanged.
	 */
	public static String toDisplayName(String userName) {
		if (userName == null || !userName.contains("=")) {
			return userName;
		}
		try {
			// getRdns lists the parts right to left, so when there are several CN parts the
			// rightmost one is returned. A string that fails to parse falls through and is
			// returned unchanged.
			for (Rdn rdn : new LdapName(userName).getRdns()) {
				if ("CN".equalsIgnoreCase(rdn.getType())) {
					return String.valueOf(rdn.getValue());
				}
			}
		} catch (InvalidNameException e) {
			// not a distinguished name
		}
		return userName;
	}
}
