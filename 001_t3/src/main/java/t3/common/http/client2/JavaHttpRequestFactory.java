/*
 * Builds GET, form POST and JSON POST requests, pairing each with its own newly built
 * java.net.http client. The proxy and proxy authentication of that client come from the selector,
 * username and credentials given at construction. The returned JavaHttpRequest still accepts
 * headers and a timeout before execute sends it. No client is shared between requests, so the
 * settings fixed here apply to every request this factory creates.
 */
package t3.common.http.client2;

import com.google.gson.JsonObject;

import java.net.ProxySelector;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.pmw.tinylog.Logger;

import t3.common.http.client.RequestBuilder;
import t3.common.http.client.auth.ProxyAuthenticator;
import t3.utils.keystore.SecretChars;
import t3.utils.tls.TlsConfigException;
import t3.utils.tls.TlsSocketFactoryBuilder;

public class JavaHttpRequestFactory implements t3.common.http.client.HttpClient {
    private final ProxySelector proxySelector;
    private final String username;
    private final SecretChars credentials;

    public JavaHttpRequestFactory(ProxySelector proxySelector, String username,
                                  SecretChars credentials) {
        this.proxySelector = proxySelector;
        this.username = username;
        this.credentials = credentials;
    }

    @Override
    public RequestBuilder get(URI uri) {
        return new JavaHttpRequest(HttpRequest.newBuilder().GET().uri(uri), newHttpClient());
    }

    @Override
    public RequestBuilder post(URI uri, Map<String, String> params) {
        // Form-encodes each entry as key=value in UTF-8 and joins the pairs with '&', in the map's
        // iteration order; for example {"a b": "x&y"} gives a+b=x%26y, and an empty map gives an
        // empty body.
        String body = params.entrySet().stream()
            .map((entry) ->
                String.join(
                    "=",
                    URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8),
                    URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8)
                )
            ).collect(Collectors.joining("&"));
        HttpRequest.Builder builder = HttpRequest.newBuilder().uri(uri)
            .headers("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(body));
        return new JavaHttpRequest(builder, newHttpClient());
    }

    @Override
    public RequestBuilder postJson(URI uri, JsonObject json) {
        HttpRequest.Builder builder = HttpRequest.newBuilder().uri(uri)
            .headers("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(json.toString()));
        return new JavaHttpRequest(builder, newHttpClient());
    }

    private HttpClient newHttpClient() {
        HttpClient.Builder builder = HttpClient.newBuilder();
        // A null selector leaves the builder's default in place, which is the system-wide proxy
        // selector.
        if (proxySelector != null)
            builder.proxy(proxySelector);
        // Proxy authentication is set up only when there is both a non-blank username and non-null
        // credentials; otherwise requests go out without an authenticator.
        if (StringUtils.isNotBlank(username) && credentials != null) {
            builder.authenticator(new ProxyAuthenticator(username, credentials));
        }
        return builder.build();
    }

    private static void configureTrustStore(HttpClientBuilder builder) {
        try {
            SSLSocketFactory factory = TlsSocketFactoryBuilder.create()
                .trustOsCertificates()
                .build();
            builder.setSSLSocketFactory(new SSLConnectionSocketFactory(factory,
                SSLConnectionSocketFactory.getDefaultHostnameVerifier()));
        } catch (TlsConfigException e) {
            Logger.error(e, "Cannot load system trust store");
        }
    }
}
