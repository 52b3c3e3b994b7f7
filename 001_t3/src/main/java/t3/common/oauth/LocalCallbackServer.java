/*
 * Runs an embedded Jetty server on a free loopback port, with one servlet at /authenticated. It
 * shares two futures with that servlet: codeFuture, which the servlet completes with the received
 * code, and authFuture, which the caller supplies and the servlet awaits before answering. The
 * server starts in the constructor, so getCallbackUrl is valid right after construction.
 */
package t3.common.oauth;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.pmw.tinylog.Logger;

import t3.utils.AppLicense;

class LocalCallbackServer {
    private static final boolean DEBUG = false;

    private static final String AUTHENTICATED_PATH = "/authenticated";

    private final Server server;
    private final int port;
    final CompletableFuture<Void> authFuture;
    final CompletableFuture<String> codeFuture = new CompletableFuture<>();

    public LocalCallbackServer(CompletableFuture<Void> authFuture) throws Exception {
        this.authFuture = authFuture;
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        configureDaemon(server);

        ServletHandler handler = new ServletHandler();
        handler.addServletWithMapping(new ServletHolder(new CallbackServlet(this)), AUTHENTICATED_PATH);
        server.setHandler(handler);

        server.start();
        // The chosen port is known only after start, and is read from the single connector.
        port = ((ServerConnector)server.getConnectors()[0]).getLocalPort();
    }

    private static void configureDaemon(Server server) {
        // Daemon threads keep the server from holding the JVM open.
        if (server.getThreadPool() instanceof QueuedThreadPool)
            ((QueuedThreadPool)server.getThreadPool()).setDaemon(true);
        else
            Logger.warn("Cannot instruct Jetty server to run as daemon");
    }

    public String getCallbackUrl() {
        return "http://127.0.0.1:" + port + AUTHENTICATED_PATH;
    }

    public void stop() {
        try {
            server.stop();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public CompletableFuture<String> getCodeFuture() {
        return codeFuture;
    }

    static boolean isAllowedOrigin(String origin) {
        try {
            // A null origin, or one without a host, throws here and is logged, giving false.
            // app.vendor.example passes, but vendor.example alone does not, and localhost passes
            // only in debug builds.
            String host = new URI(origin).getHost();
            if (host.endsWith(".vendor.example"))
                return true;
            if (!AppLicense.isDebugVersion())
                return false;
            if (host.equals("localhost"))
                return true;
        } catch (Exception e) {
            Logger.warn(e);
        }
        return false;
    }
}
