/*
 * Sends HTTP requests through a small fluent interface: get, post (form fields) and postJson each
 * return a RequestBuilder, which is configured and then executed. The static factories build a
 * GoogleHttpClient whose proxy comes from createProxy. Its proxy basic-auth username and
 * credentials come from the license-manager proxy configuration.
 */
package t3.common.http.client;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Map;

import t3.common.http.client.google.GoogleHttpClient;
import t3.utils.appprops.AppProperties;

public interface HttpClient {

    /**
     * Create default {@link HttpClient} for common purpose
     *
     * @return a new http client
     */
    static HttpClient createDefault() {
        return create(AppProperties.getInstance());
    }

    /**
     * The username and credentials are read from the license-manager proxy configuration even when
     * isUseDifferentProxyConfigForLicenseManager is false, so only the proxy itself switches with
     * that flag.
     */
    static HttpClient create(AppProperties appProperties) {
        return new GoogleHttpClient(createProxy(appProperties),
                appProperties.getProxyConfigForLicenseManager().getBasicAuthUsername(),
                appProperties.getProxyConfigForLicenseManager().getBasicAuthCredentials());
    }

    private static ProxySelector createProxySelector(AppProperties appProperties) {
        if (appProperties.isUseDifferentProxyConfigForLicenseManager()) {
            return appProperties.getProxyConfigForLicenseManager().getProxySelector();
        } else {
            SocketAddress address = appProperties.getProxy().address();
            // A DIRECT proxy's address is null, which fails this instanceof check, so no selector
            // is returned for it.
            if (address instanceof InetSocketAddress inetSocketAddress) {
                return ProxySelector.of(inetSocketAddress);
            }
            return null;
        }
    }

    private static Proxy createProxy(AppProperties appProperties) {
        if (appProperties.isUseDifferentProxyConfigForLicenseManager()) {
            return appProperties.getProxyConfigForLicenseManager().getProxy();
        } else {
            Proxy proxy = appProperties.getProxy();
            // A DIRECT proxy is turned into null, and a null proxy stays null, so the connection
            // factory gets no explicit proxy; an HTTP or SOCKS proxy is returned unchanged.
            return proxy != null && proxy.type() == Proxy.Type.DIRECT ? null : proxy;
        }
    }

    RequestBuilder get(URI uri) throws IOException;

    RequestBuilder post(URI uri, Map<String, String> params) throws IOException;

    RequestBuilder postJson(URI uri, JsonObject data) throws IOException;
}
