package t3.utils.httpclient;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.impl.client.HttpClientBuilder;
import org.pmw.tinylog.Logger;

/**
 * Sets the proxy of an Apache HTTP client. HTTP proxies are used as they are; the client cannot
 * tunnel through SOCKS proxies, so with one it connects directly and says so in the log.
 */
public final class HttpClientConfigurer {

    private HttpClientConfigurer() {
    }

    public static HttpClientBuilder configure(HttpClientBuilder builder, Proxy proxy) {
        // For null or a direct proxy, the builder is returned unchanged.
        if (proxy == null || proxy.type() == Proxy.Type.DIRECT) {
            return builder;
        }
        // A non-direct java.net.Proxy always carries an InetSocketAddress.
        InetSocketAddress address = (InetSocketAddress) proxy.address();
        if (proxy.type() == Proxy.Type.HTTP) {
            // getHostString gives the configured name or literal without a reverse DNS lookup.
            builder.setProxy(new HttpHost(address.getHostString(), address.getPort()));
        } else {
            // Every other type here is SOCKS, and the builder keeps no proxy.
            Logger.warn("SOCKS proxy {} is not supported for HTTP requests; connecting directly", address);
        }
        return builder;
    }
}
