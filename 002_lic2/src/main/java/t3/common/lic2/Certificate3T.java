/*
 * Wraps an X.509 certificate whose identity is the fingerprint computed once at construction by
 * CryptoUtils.sha1 over the DER encoding, so equals and hashCode compare certificates by encoded
 * content only. Certificates are parsed from DER or Base64 through the BouncyCastle "BC" factory,
 * and custom parameters are read back from the extensions that CertificateBuilder writes. For
 * XStream, the nested Converter writes a two-entry map of fingerprint and Base64 certificate.
 * Reading that map back rebuilds the certificate and rejects it if the stored fingerprint no
 * longer matches.
 */
package t3.common.lic2;

import com.google.common.collect.ImmutableMap;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class Certificate3T {

    private final X509Certificate inner;
    private final String fingerprint;

    static {
        // Registers BouncyCastle so the "BC" lookup in fromEncoded succeeds even if no other class
        // has registered it first.
        Security.addProvider(new BouncyCastleProvider());
    }

    public Certificate3T(X509Certificate inner) {
        this.inner = inner;
        // Computed eagerly, so a certificate that cannot be encoded fails here with
        // IllegalStateException rather than later in equals or hashCode.
        this.fingerprint = CryptoUtils.sha1(getEncoded());
    }

    public X509Certificate getInner() {
        return inner;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public byte[] getEncoded() {
        try {
            return inner.getEncoded();
        } catch (CertificateEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String encodeBase64() {
        return CryptoUtils.base64(getEncoded());
    }

    public static Certificate3T fromBase64Encoded(String base64String) throws CertificateException {
        return fromEncoded(CryptoUtils.fromBase64(base64String));
    }

    public static Certificate3T fromEncoded(byte[] encoded) throws CertificateException {
        CertificateFactory certFactory;
        try {
            // A missing "BC" provider is turned into an unchecked exception, while a malformed
            // encoding still surfaces as the declared CertificateException.
            certFactory = CertificateFactory.getInstance("X.509", "BC");
        } catch (NoSuchProviderException ex) {
            throw new RuntimeException(ex);
        }
        InputStream in = new ByteArrayInputStream(encoded);
        return new Certificate3T((X509Certificate) certFactory.generateCertificate(in));
    }

    public String getCustomParameter(CertParameter certParameter) throws IOException {
        // getExtensionValue returns the extension's OCTET STRING wrapper, so the value is decoded
        // twice: first the wrapper, then the DER inside it.
        byte[] extensionValue = inner.getExtensionValue(certParameter.getOid().getId());
        if (extensionValue == null) {
            return null;
        }
        // Absent extensions, DERNull placeholders (what CertificateBuilder writes for a null
        // value) and any value that is not an ASN.1 string all yield null, so callers cannot tell
        // them apart.
        ASN1Primitive derObject = toDERObject(extensionValue);
        if (derObject instanceof DEROctetString) {
            DEROctetString derOctetString = (DEROctetString) derObject;
            derObject = toDERObject(derOctetString.getOctets());
            if (derObject instanceof ASN1String) {
                ASN1String asn1String = (ASN1String) derObject;
                return asn1String.getString();
            }
        } else if (derObject instanceof DERNull) {
            return null; // denotes a value that is not known yet
        }
        return null;
    }

    public Optional<String> getCustomParameterAsOptional(CertParameter certParameter) {
        try {
            // Maps every null result of getCustomParameter to empty and rethrows decoding failures
            // unchecked.
            String value = getCustomParameter(certParameter);
            if (value == null) {
                return Optional.empty();
            } else {
                return Optional.of(value);
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    private static ASN1Primitive toDERObject(byte[] data) throws IOException {
        ByteArrayInputStream inStream = new ByteArrayInputStream(data);
        ASN1InputStream asnInputStream = new ASN1InputStream(inStream);
        // Reads only the first ASN.1 object, and any trailing bytes are ignored.
        return asnInputStream.readObject();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Certificate3T that = (Certificate3T) o;
        return fingerprint.equals(that.fingerprint);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fingerprint);
    }

    public static Certificate3T fromMap(Map<String, Object> map) {
        Certificate3T certificate;
        try {
            // Expects both keys written by toMap; the Base64 text is parsed before the fingerprint
            // is compared.
            certificate = Certificate3T.fromBase64Encoded((String) map.get("certificate"));
        } catch (CertificateException e) {
            throw new IllegalStateException(e);
        }
        // The stored fingerprint is checked against one recomputed from the parsed certificate, so
        // an edited certificate or an edited fingerprint entry fails here.
        if (!certificate.fingerprint.equals(map.get("fingerprint"))) {
            throw new IllegalStateException("fingerprint mismatch");
        }
        return certificate;
    }

    private Map<String, Object> toMap() {
        return ImmutableMap.of(
                "fingerprint", fingerprint,
                "certificate", this.encodeBase64()
        );
    }

    public static class Converter extends MapConverter {
        public Converter(Mapper mapper) {
            super(mapper);
        }

        @Override
        public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
            super.marshal(((Certificate3T) source).toMap(), writer, context);
        }

        @Override
        public Certificate3T unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
            // populateMap fills the raw map from the serialized entries, and fromMap then
            // validates it.
            Map map = new HashMap();
            populateMap(reader, context, map);
            return Certificate3T.fromMap(map);
        }

        @Override
        public boolean canConvert(Class cls) {
            // Also accepts subclasses, though none can exist because the class is final.
            return Certificate3T.class.isAssignableFrom(cls);
        }
    }
}
