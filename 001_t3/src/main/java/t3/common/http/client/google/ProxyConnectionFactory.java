/*
 * Extends the library's default connection factory, opening each connection through the given
 * proxy. When the owning GoogleHttpClient has a usable username and credentials, it attaches a
 * ProxyAuthenticator to that connection only, rather than installing a JVM-wide Authenticator.
 */
package t3.common.http.client.google;

import com.google.api.client.http.javanet.DefaultConnectionFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

import t3.common.http.client.auth.ProxyAuthenticator;

class ProxyConnectionFactory extends DefaultConnectionFactory {

    final GoogleHttpClient client;

    ProxyConnectionFactory(GoogleHttpClient client, Proxy proxy) {
        super(proxy);
        this.client = client;
    }

    @Override
    public HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = super.openConnection(url);
        // A blank username such as "  " or null credentials means no authenticator is attached,
        // and proxy challenges get no answer from this client.
        if (StringUtils.isNotBlank(client.username) && client.credentials != null) {
            connection.setAuthenticator(new ProxyAuthenticator(client.username, client.credentials));
        }
        return connection;
    }
}
