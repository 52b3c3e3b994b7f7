/*
 * Checks that a client key and certificate survive a round trip through PEM. A self-signed RSA
 * certificate is built in memory, and toPem writes it with its key to a temporary file.
 * loadKeysAndCertificates reads the file back into a pair of a key list and a certificate list.
 * Last, toDisplayName turns the certificate's subject into the name shown for it.
 */
package t3.utils.tls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.math3.util.Pair;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientCertificateDecryptorTest {

    @Test
    void clientCertificateAndKeyAreReadFromPem(@TempDir Path dir) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Principal subject = new X500Principal("CN=alice,OU=dev");
        // Subject and issuer are the same principal, and the certificate is signed with its own
        // private key. It is valid from now for 86,400,000 ms, which is one day.
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                new JcaX509v3CertificateBuilder(subject, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86_400_000L),
                        subject, keys.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        Path pem = dir.resolve("client.pem");
        Files.writeString(pem, ClientCertificateDecryptor.toPem(Collections.singletonList(keys.getPrivate()),
                Collections.singletonList(certificate)));

        Pair<List<PrivateKey>, List<Certificate>> read = ClientCertificateDecryptor.loadKeysAndCertificates(pem.toString(), null, null);

        assertEquals(1, read.getFirst().size());
        assertEquals(certificate, read.getSecond().get(0));
        // The display name is alice, the common name taken from the subject CN=alice,OU=dev.
        assertEquals("alice", ClientCertificateDecryptor.toDisplayName(certificate.getSubjectX500Principal().getName()));
    }
}
