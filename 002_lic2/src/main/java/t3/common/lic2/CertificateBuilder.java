/*
 * Turns a certificate request into a leaf certificate signed by a CA key. The shorter overload
 * passes a null end date. The main method fixes the validity window, copies the subject and public
 * key from the request, and adds key identifiers, non-CA basic constraints, an empty key usage and
 * one non-critical extension per custom parameter. It then signs with SHA-256, choosing the
 * signature algorithm from the CA key's algorithm name, through BouncyCastle.
 */
package t3.common.lic2;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Map;
import java.util.stream.Stream;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

public class CertificateBuilder {

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    public Certificate3T createCertificate(CertificateRequest3T certificateRequest,
                                           PrivateKey caPrivateKey,
                                           X509Certificate caCert,
                                           Map<CertParameter, String> parametersToIncludeInCertificate)
            throws GeneralSecurityException, CertIOException, OperatorCreationException {
        // A null notAfter means the default validity of 365 days, still capped at the CA's expiry.
        return createCertificate(certificateRequest, caPrivateKey, caCert, null, parametersToIncludeInCertificate);
    }

    /**
     * @param notAfter           The certificate will never expire after this date, even if the provided date lies in
     *                           the past. If null is passed, the created certificate will be valid for 365
     *                           days. The validity is also capped at the expiry of the CA certificate.
     */
    public Certificate3T createCertificate(CertificateRequest3T certificateRequest,
                                           PrivateKey caPrivateKey,
                                           X509Certificate caCert,
                                           Instant notAfter,
                                           Map<CertParameter, String> parametersToIncludeInCertificate)
            throws GeneralSecurityException, CertIOException, OperatorCreationException {
        BigInteger serial = SerialNumberGenerator.generateNewSerialNumber();

        // Backdated by one day, so the certificate is already valid on a verifier whose clock runs
        // up to a day behind.
        Instant notBefore = Instant.now().minus(1, ChronoUnit.DAYS);
        if (notAfter == null) {
            notAfter = Instant.now().plus(365, ChronoUnit.DAYS);
        }
        // Takes the earlier of the requested end and the CA's end; for example, with notAfter null
        // and a CA expiring in 100 days, the certificate expires in 100 days, not 365.
        notAfter = Stream.of(notAfter, caCert.getNotAfter().toInstant()).min(Instant::compareTo).get();

        // Wraps the request's PKCS#10 object to read its subject and public key as JCA types.
        JcaPKCS10CertificationRequest jcaRequest = new JcaPKCS10CertificationRequest(certificateRequest.getInner());

        X509v3CertificateBuilder certificateBuilder = new JcaX509v3CertificateBuilder(
                caCert,
                serial,
                Date.from(notBefore),
                Date.from(notAfter),
                jcaRequest.getSubject(),
                jcaRequest.getPublicKey()
        );

        JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();
        // The key identifiers link this certificate to the CA key and to its own key. Basic
        // constraints mark it as not a CA, and both critical extensions must be understood by any
        // verifier. KeyUsage(0) sets no usage bits.
        certificateBuilder
                .addExtension(Extension.authorityKeyIdentifier, false, extUtils.createAuthorityKeyIdentifier(caCert))
                .addExtension(Extension.subjectKeyIdentifier, false, extUtils.createSubjectKeyIdentifier(jcaRequest.getPublicKey()))
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(false))
                .addExtension(Extension.keyUsage, true, new KeyUsage(0));

        // Each parameter becomes an extension under its OID holding a UTF8String, or DERNull when
        // the value is null, which Certificate3T.getCustomParameter reads back as null.
        for (Map.Entry<CertParameter, String> additionalParam : parametersToIncludeInCertificate.entrySet()) {
            String value = additionalParam.getValue();
            certificateBuilder.addExtension(
                    additionalParam.getKey().getOid(),
                    false,
                    value == null ? (ASN1Encodable) DERNull.INSTANCE : new DERUTF8String(value)
            );
        }

        String signatureAlgorithm;
        // Only the exact names "RSA" and "ECDSA" are handled, and any other algorithm name throws
        // before anything is signed.
        switch (caPrivateKey.getAlgorithm()) {
            case "RSA":
                signatureAlgorithm = "SHA256withRSA";
                break;
            case "ECDSA":
                signatureAlgorithm = "SHA256withECDSA";
                break;
            default:
                throw new RuntimeException("Unknown algorithm");
        }

        ContentSigner signer = new JcaContentSignerBuilder(signatureAlgorithm)
                .setProvider("BC")
                .build(caPrivateKey);

        // Converts BouncyCastle's certificate holder into a JCA X509Certificate before wrapping
        // it.
        X509Certificate certificate = new JcaX509CertificateConverter().setProvider("BC")
                .getCertificate(certificateBuilder.build(signer));

        return new Certificate3T(certificate);
    }
}
