/*
 * Runs one request on a throwaway Apache client. createClient configures that client for the proxy
 * chosen for the request URI and for TLS that trusts the operating system's certificates. Status,
 * headers and body are all read into an HttpResponse2 before try-with-resources closes the client.
 */
package t3.common.http.client.apache;

import java.io.IOException;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.pmw.tinylog.Logger;

import t3.common.http.client.HttpResponse2;
import t3.common.proxy.ProxyResolver;
import t3.utils.httpclient.HttpClientConfigurer;
import t3.utils.tls.TlsConfigException;
import t3.utils.tls.TlsSocketFactoryBuilder;

class ApacheRequestExecutor {

    HttpResponse2 execute(HttpUriRequest request, ProxySelector proxySelector) throws IOException {
        // The client is closed when this block ends, so the response body must be fully read
        // inside it.
        try (CloseableHttpClient client = createClient(request.getURI(), proxySelector)) {
            HttpResponse response = client.execute(request);
            StatusLine statusLine = response.getStatusLine();
            Map<String, List<String>> headers = new HashMap<>();
            for (Header header : response.getAllHeaders()) {
                // Repeated headers are grouped by their exact name, so two Set-Cookie headers
                // become one list holding both values.
                headers.computeIfAbsent(header.getName(), k -> new ArrayList<>()).add(header.getValue());
            }

            // A response without an entity, such as a 204, gets an empty body rather than null.
            return new HttpResponse2(statusLine.getStatusCode(), statusLine.getReasonPhrase(),
                    headers, response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity()));
        }
    }

    private static CloseableHttpClient createClient(URI requestUri,
                                                    ProxySelector proxySelector) {
        HttpClientBuilder builder = HttpClients.custom();
        // The proxy is picked for this request's URI, so requests to different hosts can take
        // different routes through the same selector.
        HttpClientConfigurer.configure(builder, ProxyResolver.selectProxy(proxySelector, requestUri));
        configureSsl(builder);
        return builder.build();
    }

    /**
     * If the trust material cannot be built, the error is only logged and the builder keeps its
     * default SSL setup, so the request still runs.
     */
    private static void configureSsl(HttpClientBuilder builder) {
        try {
            SSLSocketFactory socketFactory = TlsSocketFactoryBuilder.create()
                    .trustOsCertificates()
                    .build();
            // The default hostname verifier also checks that the server certificate matches the
            // host being contacted.
            builder.setSSLSocketFactory(new SSLConnectionSocketFactory(socketFactory,
                    SSLConnectionSocketFactory.getDefaultHostnameVerifier()));
        } catch (TlsConfigException e) {
            Logger.error(e, "Cannot load system trust store");
        }
    }
}
