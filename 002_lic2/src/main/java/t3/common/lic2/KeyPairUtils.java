package t3.common.lic2;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.List;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;

/**
 * Generates key pairs and converts keys and certificates to and from PEM text.
 */
public final class KeyPairUtils {

    static {
        // Needed for the "BC" provider and the "ECDSA" name; registering twice with CryptoUtils is
        // harmless.
        Security.addProvider(new BouncyCastleProvider());
    }

    private KeyPairUtils() {
    }

    /**
     * A P-256 key pair from the BC provider, whose algorithm name "ECDSA" CertificateBuilder
     * accepts.
     */
    public static KeyPair generateECKeyPair() throws GeneralSecurityException {
        // "ECDSA" as a key pair algorithm name comes from the BC provider, hence "BC" here.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("ECDSA", "BC");
        // secp256r1 is the P-256 curve; the generator draws from a new SecureRandom.
        generator.initialize(new ECGenParameterSpec("secp256r1"), new SecureRandom());
        return generator.generateKeyPair();
    }

    public static String printPublicKeyInPEMFormat(PublicKey publicKey) throws IOException {
        return toPem(publicKey);
    }

    public static String printPrivateKeyInPEMFormat(PrivateKey privateKey) throws IOException {
        return toPem(privateKey);
    }

    public static String printInPemFormat(List<X509Certificate> certificates) throws IOException {
        // toArray passes each certificate as its own vararg, so each becomes a separate PEM block
        // in list order.
        return toPem(certificates.toArray());
    }

    /**
     * Returns the first public key in the PEM text; other objects in it (such as the private key)
     * are skipped. Throws IOException when there is none.
     */
    public static PublicKey readPemFormattedPublicKey(String pem) throws IOException {
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
        try (PEMParser parser = new PEMParser(new StringReader(pem))) {
            // readObject returns null at the end of the text, which ends the loop.
            for (Object object = parser.readObject(); object != null; object = parser.readObject()) {
                // A PUBLIC KEY block parses to SubjectPublicKeyInfo; private key and certificate
                // blocks parse to other types and are passed over.
                if (object instanceof SubjectPublicKeyInfo) {
                    return converter.getPublicKey((SubjectPublicKeyInfo) object);
                }
            }
        }
        throw new IOException("No public key found");
    }

    /**
     * Returns the first private key in the PEM text, in PKCS#8 or traditional (key pair) form;
     * other objects are skipped. Throws IOException when there is none.
     */
    public static PrivateKey readPemFormattedPrivateKey(String pem) throws IOException {
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
        try (PEMParser parser = new PEMParser(new StringReader(pem))) {
            for (Object object = parser.readObject(); object != null; object = parser.readObject()) {
                // PKCS#8 PRIVATE KEY blocks give PrivateKeyInfo; traditional blocks such as EC
                // PRIVATE KEY give PEMKeyPair. Encrypted keys are neither, so they end in the
                // IOException below.
                if (object instanceof PrivateKeyInfo) {
                    return converter.getPrivateKey((PrivateKeyInfo) object);
                } else if (object instanceof PEMKeyPair) {
                    return converter.getPrivateKey(((PEMKeyPair) object).getPrivateKeyInfo());
                }
            }
        }
        throw new IOException("No private key found");
    }

    private static String toPem(Object... objects) throws IOException {
        StringWriter stringWriter = new StringWriter();
        // The PEM writer buffers output, so the string is read only after the writer is closed and
        // flushed.
        try (JcaPEMWriter pemWriter = new JcaPEMWriter(stringWriter)) {
            for (Object object : objects) {
                pemWriter.writeObject(object);
            }
        }
        return stringWriter.toString();
    }
}
