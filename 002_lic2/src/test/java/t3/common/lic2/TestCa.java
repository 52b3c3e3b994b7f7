/*
 * Creates a self-signed EC root certificate together with its key pair, and issues certificates
 * under it through CertificateBuilder. The tests use its certificate as a trusted root and what
 * issue returns as the certificates to check.
 */
package t3.common.lic2;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** A throwaway self-signed root, made at run time for the tests only. */
final class TestCa {

    final KeyPair keyPair;
    final X509Certificate certificate;

    TestCa(String name) throws Exception {
        keyPair = KeyPairUtils.generateECKeyPair();
        X500Name x500Name = new X500Name("CN=" + name);
        Instant now = Instant.now();
        // Subject and issuer are the same name, so the root is self-signed; it is valid from one
        // day before now to thirty days after.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(x500Name, BigInteger.ONE,
                Date.from(now.minus(1, ChronoUnit.DAYS)), Date.from(now.plus(30, ChronoUnit.DAYS)), x500Name, keyPair.getPublic());
        // Critical basic constraints with CA set to true mark the root as a certificate authority.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        certificate = new JcaX509CertificateConverter().setProvider("BC").getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withECDSA").setProvider("BC").build(keyPair.getPrivate())));
    }

    Certificate3T issue(CertParameter parameter, String value) throws Exception {
        // Each issued certificate gets a new key pair, and its private key is not kept.
        CertificateRequest3T request = new CertificateRequestBuilder().keyPair(KeyPairUtils.generateECKeyPair()).build();
        Map<CertParameter, String> params = new HashMap<>();
        // Exactly one custom parameter is set, so every other parameter stays absent from the
        // certificate.
        params.put(parameter, value);
        return new CertificateBuilder().createCertificate(request, keyPair.getPrivate(), certificate, params);
    }
}
