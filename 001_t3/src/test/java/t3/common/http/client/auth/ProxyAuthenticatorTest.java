/*
 * Runs a local HTTP server that answers every request without an Authorization header with 401 and
 * a Basic challenge, and records any header it is sent. A client is configured with proxy
 * credentials only. The test checks that answering the server's challenge never sends those
 * credentials, so no header is recorded.
 */
package t3.common.http.client.auth;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.sun.net.httpserver.HttpServer;

import t3.common.http.client2.JavaHttpRequestFactory;
import t3.utils.keystore.SecretChars;
import testsupport.TempHome;

class ProxyAuthenticatorTest {

    @RegisterExtension
    final TempHome home = new TempHome();

    /** The target server asks for a password: the proxy's user and password are not what it gets. */
    @Test
    void serverChallengeDoesNotGetTheProxyCredentials() throws Exception {
        AtomicReference<String> sent = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization != null) {
                sent.set(authorization);
            }
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"site\"");
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(authorization == null ? 401 : 200, -1);
            exchange.close();
        });
        server.start();
        try {
            JavaHttpRequestFactory client = new JavaHttpRequestFactory(null, "proxy-user",
                new SecretChars("proxy-pass".toCharArray()));

            try {
                client.get(URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/")).execute();
            } catch (IOException refused) {
                // the client gives up on the server's challenge
            }

            assertNull(sent.get());
        } finally {
            // Stopped in finally, with no delay, so that a failed assertion does not leave the
            // port bound.
            server.stop(0);
        }
    }
}
