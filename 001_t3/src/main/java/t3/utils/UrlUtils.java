/*
 * Opens URL connections through the proxy set in the application properties. The TLS variant also
 * installs a socket factory from TlsSocketFactoryBuilder, but only on HTTPS connections.
 */
package t3.utils;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.pmw.tinylog.Logger;

import t3.utils.appprops.AppProperties;
import t3.utils.tls.TlsSocketFactoryBuilder;
import t3.utils.tls.TlsConfigException;

public class UrlUtils {

	/**
	 * The proxy is read on each call, so changes to the properties apply to later connections.
	 */
	public static URLConnection openProxiedConnection(URL url) throws IOException {
        AppProperties appProperties = AppProperties.getInstance();
        Proxy proxy = appProperties.getProxy();
        Logger.debug("using {0} to access {1}", proxy, url);
		return url.openConnection(proxy);
	}

    public static URLConnection openConnection(final String urlStr) throws IOException {
        URL url = new URL(urlStr);
        return openProxiedConnection(url);
    }

    /**
     * Non-HTTPS connections are returned unchanged; TLS setup errors are wrapped in IOException,
     * so callers handle a single exception type.
     */
    public static URLConnection openConnectionWithSslFactory(final String urlStr) throws IOException {
        URLConnection urlConn = openConnection(urlStr);
        if (urlConn instanceof HttpsURLConnection) {
            SSLSocketFactory factory;
            try {
                factory = TlsSocketFactoryBuilder.create().build();
            } catch (TlsConfigException e) {
                throw new IOException(e);
            }
            ((HttpsURLConnection) urlConn).setSSLSocketFactory(factory);
        }
        return urlConn;
    }
}
