/*
 * Holds a server license token in encrypted base64 form, together with its fingerprint, timestamp,
 * refresh time and a certification path of base64 certificates. decrypt recovers the license with
 * an RSA private key and checks it against the stored fingerprint. toMap and fromMap define the
 * flat key set that EncryptedServerTokenConverter writes and reads for XStream, so the two must
 * keep the same keys and value types.
 */
package t3.utils.server3t;

import com.google.common.collect.ImmutableMap;
import com.thoughtworks.xstream.XStream;

import java.security.GeneralSecurityException;
import java.security.interfaces.RSAPrivateKey;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.common.lic2.Certificate3T;
import t3.common.lic2.CryptoUtils;
import t3.utils.time.NamingUtils;

public final class EncryptedServerToken {

    private final String encryptedToken;
    private final String serverTokenFingerprint;
    private final Instant serverTokenTimestamp;
    private final Instant refreshAfter;
    private final List<String> certificationPath;

    public EncryptedServerToken(String encryptedToken,
                                String serverTokenFingerprint, Instant serverTokenTimestamp, Instant refreshAfter,
                                List certificationPath) {
        this.encryptedToken = encryptedToken;
        this.serverTokenFingerprint = serverTokenFingerprint;
        this.serverTokenTimestamp = serverTokenTimestamp;
        this.refreshAfter = refreshAfter;
        this.certificationPath = certificationPath;
    }
    
    public String getServerTokenFingerprint() {
        return serverTokenFingerprint;
    }

    public Instant getTimestamp() {
        return serverTokenTimestamp;
    }
    
    public Instant getRefreshAfter() {
        return refreshAfter;
    }

    /**
     * Decodes the base64, decrypts it with the key and parses the certificate, then parses each
     * certification path entry in order before building the license. A fingerprint mismatch throws
     * IllegalArgumentException, which a caller that catches only GeneralSecurityException will not
     * catch.
     */
    public ServerLicense decrypt(RSAPrivateKey privateKey) throws GeneralSecurityException {
        Certificate3T serverLicenseCertificate =
            Certificate3T.fromEncoded(CryptoUtils.decrypt(CryptoUtils.fromBase64(encryptedToken), privateKey));
        List cp = new ArrayList<>();
        for (String serverCertificate : certificationPath) {
            cp.add(Certificate3T.fromBase64Encoded(serverCertificate));
        }
        ServerLicense result = new ServerLicense(serverLicenseCertificate, cp);
        if (!result.getFingerprint().equals(this.serverTokenFingerprint)) {
            throw new IllegalArgumentException("serverTokenFingerprint mismatch");
        }
        return result;
    }
    
    @Override
    public String toString() {
        // Leaves out the encrypted content and the certification path.
        return String.format("{ fingerprint = \"%s\", timestamp = %s UTC, refreshAfter = %s UTC, content = ...encrypted... }",
                serverTokenFingerprint, NamingUtils.format(serverTokenTimestamp), NamingUtils.format(refreshAfter));
    }

    /**
     * Must run on an XStream before it reads or writes these tokens, so that the alias and the
     * converter apply.
     */
    public static void registerConverters(XStream stream) {
        stream.aliasType("EncryptedServerToken", EncryptedServerToken.class);
        stream.registerConverter(new EncryptedServerTokenConverter(stream.getMapper()));
    }

    /**
     * Both timestamps must be Long epoch milliseconds: an Integer value throws ClassCastException,
     * and a missing one throws NullPointerException on unboxing.
     */
    public static EncryptedServerToken fromMap(Map map) {
        return new EncryptedServerToken(
            (String) map.get("serverToken"),
            (String) map.get("serverTokenFingerprint"),
            Instant.ofEpochMilli((long) map.get("serverTokenTimestamp")),
            Instant.ofEpochMilli((long) map.get("serverTokenRefreshAfter")),
            (List) map.get("serverTokenCertificationPath"));
    }

    /**
     * Package-private for the converter. Guava's ImmutableMap rejects null values, so a null
     * token, fingerprint or path throws here.
     */
    final Map toMap() {
        return ImmutableMap.of(
                "serverToken", encryptedToken,
                "serverTokenFingerprint", serverTokenFingerprint,
                "serverTokenTimestamp", serverTokenTimestamp.toEpochMilli(),
                "serverTokenRefreshAfter", refreshAfter.toEpochMilli(),
                "serverTokenCertificationPath", certificationPath);
    }

}
