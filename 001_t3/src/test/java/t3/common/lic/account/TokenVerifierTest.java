/*
 * Builds a certificate chain in memory with Bouncy Castle: a self-signed CA root and a token
 * certificate it signs. It checks that TokenVerifier.verifyChain refuses a token whose validity
 * window has passed, even though its root is in the trusted set.
 */
package t3.common.lic.account;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import t3.common.lic2.Certificate3T;

class TokenVerifierTest {

    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86_400_000L;

    @Test
    void expiredTokenFromATrustedRootIsRefused() throws Exception {
        KeyPair rootKeys = newKeys();
        X500Principal rootName = new X500Principal("CN=throwaway test root");
        long now = System.currentTimeMillis();
        // The root is valid from 10 days ago to 10 days ahead, so only the token's own dates can
        // cause the refusal.
        X509Certificate root = certificate(rootName, rootName, rootKeys.getPublic(), rootKeys.getPrivate(),
                now - 10 * DAY, now + 10 * DAY, true);
        // The token is signed with the root's private key and was valid from 5 days ago until 1
        // day ago.
        X509Certificate expired = certificate(new X500Principal("CN=token"), rootName, newKeys().getPublic(),
                rootKeys.getPrivate(), now - 5 * DAY, now - DAY, false);
        UsageToken token = new UsageToken(new Certificate3T(expired), Set.of());

        assertThrows(TokenException.class, () -> TokenVerifier.verifyChain(token, Set.of(root)));
    }

    private static KeyPair newKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static X509Certificate certificate(X500Principal subject, X500Principal issuer, PublicKey key,
                                               PrivateKey signer, long from, long to, boolean ca) throws Exception {
        // The start time in milliseconds doubles as the serial number, so the root and the token,
        // with starts 10 and 5 days back, get different serials.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(from),
                new Date(from), new Date(to), subject, key);
        // The basic constraints extension is marked critical; ca true makes the root a CA, and
        // false keeps the token an end certificate.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
    }
}
