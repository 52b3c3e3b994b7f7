/*
 * Implements HttpClient on the Google HTTP client's NetHttpTransport. Each get, post or postJson
 * call builds a new transport and request factory. It installs a ProxyConnectionFactory carrying
 * this client's proxy and proxy credentials, and loads trusted certificates from the default
 * certificate providers. The built request is then wrapped in a GoogleRequestBuilder. username and
 * credentials are package-private so that ProxyConnectionFactory can read them from this client on
 * each connection.
 */
package t3.common.http.client.google;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.common.http.client.HttpClient;
import t3.common.http.client.RequestBuilder;
import t3.common.lic2.KeyPairUtils;
import t3.utils.keystore.SecretChars;
import t3.utils.tls.certs.CertificateProviderException;
import t3.utils.tls.certs.CertificateProviders;

public class GoogleHttpClient implements HttpClient {

    /**
     * When null, the connection factory opens connections without an explicit proxy.
     */
    private final Proxy proxy;
    final String username;
    final SecretChars credentials;

    public GoogleHttpClient(Proxy proxy, String username, SecretChars credentials) {
        this.proxy = proxy;
        this.username = username;
        this.credentials = credentials;
    }

    @Override
    public RequestBuilder get(URI uri) throws IOException {
        HttpRequest request = createRequestFactory().buildGetRequest(new GenericUrl(uri));
        return new GoogleRequestBuilder(request);
    }

    @Override
    public RequestBuilder post(URI uri, Map<String, String> params) throws IOException {
        HttpRequest request = createRequestFactory().buildPostRequest(
                new GenericUrl(uri), new UrlEncodedContent(params));
        return new GoogleRequestBuilder(request);
    }

    @Override
    public RequestBuilder postJson(URI uri, JsonObject data) throws IOException {
        HttpRequest request = createRequestFactory().buildPostRequest(new GenericUrl(uri),
                new ByteArrayContent("application/json", data.toString().getBytes(StandardCharsets.UTF_8)));
        return new GoogleRequestBuilder(request);
    }

    /**
     * The connection factory and trust must be set on the builder before build, since the
     * transport is fixed once built.
     */
    private HttpRequestFactory createRequestFactory() {
        NetHttpTransport.Builder transportBuilder = new NetHttpTransport.Builder();
        transportBuilder.setConnectionFactory(new ProxyConnectionFactory(this, proxy));
        configureTrust(transportBuilder);
        return transportBuilder.build().createRequestFactory();
    }

    private void configureTrust(NetHttpTransport.Builder transportBuilder) {
        try {
            // The certificates are turned into PEM text and read back as a stream because
            // trustCertificatesFromStream takes certificates only in stream form. The transport
            // then trusts exactly these certificates.
            String pemCertificates = toPemCertificates(CertificateProviders.defaultProviders().getCertificates());
            transportBuilder.trustCertificatesFromStream(new ByteArrayInputStream(pemCertificates.getBytes(StandardCharsets.UTF_8)));
        } catch (CertificateProviderException e) {
            Logger.error(e, "Cannot load system trust store");
        } catch (IOException | GeneralSecurityException e) {
            Logger.error(e);
        }
    }

    /**
     * Non-X.509 certificates are skipped with a warning, so three certificates of which one is not
     * X.509 produce PEM for two.
     */
    private String toPemCertificates(List<Certificate> certs) throws IOException {
        List<X509Certificate> x509certs = new ArrayList<>();
        for (Certificate cert : certs) {
            if (cert instanceof X509Certificate x509) {
                x509certs.add(x509);
            } else {
                Logger.warn("Not a X.509 certificate: " + cert);
            }
        }
        return KeyPairUtils.printInPemFormat(x509certs);
    }

}
