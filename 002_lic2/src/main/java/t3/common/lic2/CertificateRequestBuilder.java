/*
 * Collects a key pair, an optional subject and custom parameters through chained setters, and
 * build then turns them into a signed PKCS#10 request. The subject and public key go into the
 * request, and every parameter becomes a UTF8String attribute under its OID. The request is signed
 * with the private key using the first SHA-256 algorithm that accepts it. CertificateRequest3T
 * reads these attributes back.
 */
package t3.common.lic2;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.pmw.tinylog.Logger;

public class CertificateRequestBuilder {

    private KeyPair keyPair = null;
    private X500Principal subject = null;
    /**
     * Keyed by parameter, so setting the same parameter twice keeps only the last value.
     */
    private final Map<CertParameter, String> customParameters = new HashMap<>();

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    public CertificateRequestBuilder keyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
        return this;
    }

    public CertificateRequestBuilder subject(X500Principal subject) {
        this.subject = subject;
        return this;
    }

    public CertificateRequestBuilder param(CertParameter parameter, String value) {
        customParameters.put(parameter, value);
        return this;
    }

    public CertificateRequest3T build() {
        // The key pair is the only required input, and calling build without it fails before any
        // work is done.
        if (keyPair == null) {
            throw new IllegalStateException("No key pair provided");
        }

        PrivateKey privateKey = keyPair.getPrivate();
        PublicKey publicKey = keyPair.getPublic();

        // Without a subject, a fixed default common name is used.
        X500Principal subject = this.subject != null ? this.subject : new X500Principal("CN=Studio3T");
        PKCS10CertificationRequestBuilder csrBuilder = new JcaPKCS10CertificationRequestBuilder(subject, publicKey);

        setCustomParameters(csrBuilder);

        // try ECDSA first, then RSA; the first algorithm that accepts the key is used
        ContentSigner signer = null;
        List<Exception> exceptions = new ArrayList<>();
        // A key the algorithm cannot use makes build throw OperatorCreationException, which is
        // kept while the next algorithm is tried; break stops at the first success.
        for (String signatureAlgorithm : new String[]{"SHA256withECDSA", "SHA256withRSA"}) {
            try {
                signer = new JcaContentSignerBuilder(signatureAlgorithm).build(privateKey);
                break;
            } catch (OperatorCreationException ex) {
                exceptions.add(ex);
            }
        }

        if (signer == null) {
            // none of the algorithms are supported, the key type must be unknown...
            exceptions.forEach(Logger::error);
            throw new RuntimeException("Cannot create signer");
        }

        // The request is signed over the subject, public key and attributes set above, so
        // setCustomParameters must run before this call.
        PKCS10CertificationRequest csr = csrBuilder.build(signer);

        return new CertificateRequest3T(csr);
    }

    private void setCustomParameters(PKCS10CertificationRequestBuilder csrBuilder) {
        // Attributes are added in HashMap iteration order, which is not the order in which param
        // was called.
        for (Map.Entry<CertParameter, String> param : customParameters.entrySet()) {
            ASN1ObjectIdentifier oid = param.getKey().getOid();
            ASN1Encodable value = new DERUTF8String(param.getValue());
            csrBuilder.setAttribute(oid, value);
        }
    }
}
