/*
 * Wraps a PKCS#10 certificate signing request, built by CertificateRequestBuilder or parsed from
 * Base64, and exposes its encoding, its public key and the custom parameters stored as request
 * attributes.
 */
package t3.common.lic2;

import java.io.IOException;
import java.security.PublicKey;
import java.security.Security;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

/**
 * A certificate signing request.
 */
public class CertificateRequest3T {

    private final PKCS10CertificationRequest inner;

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    public CertificateRequest3T(PKCS10CertificationRequest inner) {
        this.inner = inner;
    }

    public static CertificateRequest3T fromBase64Encoded(String base64String) throws IOException {
        byte[] bytes = CryptoUtils.fromBase64(base64String);
        // Malformed bytes surface as the declared IOException.
        return new CertificateRequest3T(new PKCS10CertificationRequest(bytes));
    }

    public String encodeBase64() {
        try {
            // Any encoding failure is rethrown unchecked.
            return CryptoUtils.base64(inner.getEncoded());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public String getCustomParameter(CertParameter certParameter) {
        // A request with no attribute for this OID returns null.
        Attribute[] attributes = inner.getAttributes(certParameter.getOid());
        if (attributes.length == 0) {
            return null;
        }
        // Only the first attribute and its first value are read; toString of the DERUTF8String
        // written by CertificateRequestBuilder yields the plain text.
        ASN1Set values = attributes[0].getAttrValues();
        return values.getObjectAt(0).toString();
    }

    public PublicKey getPublicKey() {
        try {
            SubjectPublicKeyInfo pkInfo = inner.getSubjectPublicKeyInfo();
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            // Converts the encoded SubjectPublicKeyInfo into a JCA key, and a decoding failure is
            // rethrown unchecked.
            return converter.getPublicKey(pkInfo);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public PKCS10CertificationRequest getInner() {
        return inner;
    }
}
