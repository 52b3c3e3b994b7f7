/*
 * Builds sockets whose connect step first opens an SSH port forward to the requested host and
 * port, then connects to that forward's local end. The inner plain factory makes these tunnel
 * sockets. The public methods hand them out directly or, once an SSL factory is set, wrap them in
 * an UnconnectedSslSocket whose raw socket comes from the plain factory. Each creation reads the
 * SSL factory at that moment, so it must be set before sockets are requested. Every overload
 * ignores its local address and port arguments.
 */
package t3.utils.connman.mongo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import app.utils.connman.MongoConnectionInfo;
import t3.utils.ssh.SshTunnelBuilder;
import t3.utils.ssh.SshTunnelException;
import t3.utils.ssh.SshTunnelFactory;

/**
 * Creates sockets that reach their server through the SSH session of a connection: each socket
 * gets its own forwarded port when it connects. With an SSL socket factory set, TLS runs inside
 * the tunnel.
 */
public class SshSocketFactory extends SocketFactory {

    private final MongoConnectionInfo connectionInfo;
    private SSLSocketFactory sslSocketFactory;

    public SshSocketFactory(MongoConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public void setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    /**
     * Kept apart from the outer factory so the TLS wrapper can draw plain tunnel sockets from it
     * without re-entering the TLS branch of createSocket().
     */
    private final SocketFactory plainFactory = new SocketFactory() {
        @Override
        public Socket createSocket() {
            return new TunnelSocket();
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return connected(new TunnelSocket(), new InetSocketAddress(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return createSocket(host, port);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return connected(new TunnelSocket(), new InetSocketAddress(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return createSocket(address, port);
        }
    };

    /**
     * Shared by the connecting overloads: the socket is created first and then connected with no
     * timeout, so the forward is opened inside connect.
     */
    private static Socket connected(Socket socket, SocketAddress address) throws IOException {
        socket.connect(address);
        return socket;
    }

    @Override
    public Socket createSocket() throws IOException {
        if (sslSocketFactory != null) {
            // When the wrapper connects, TLS is told the requested server's host and port, while
            // its raw tunnel socket actually connects to the forward's local end.
            return new UnconnectedSslSocket(plainFactory, sslSocketFactory, null);
        }
        return plainFactory.createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // Goes through createSocket() so the choice between plain and TLS is made here too.
        return connected(createSocket(), new InetSocketAddress(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return connected(createSocket(), new InetSocketAddress(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return createSocket(address, port);
    }

    /** A plain socket connecting to the local end of a tunnel to the requested server. */
    private class TunnelSocket extends Socket {

        private SshTunnelFactory tunnel;

        @Override
        public void connect(SocketAddress endpoint, int timeout) throws IOException {
            // Only InetSocketAddress endpoints work; any other kind fails with a
            // ClassCastException.
            InetSocketAddress address = (InetSocketAddress) endpoint;
            try {
                // Each socket gets its own forward, and a forward failure surfaces as an
                // IOException, the same type as any other connect error.
                tunnel = SshTunnelBuilder.forward(connectionInfo, address.getHostString(), address.getPort());
            } catch (SshTunnelException e) {
                throw new IOException(e.getMessage(), e);
            }
            // Overriding the two-argument connect also covers connect(endpoint), which Socket
            // routes here with a timeout of zero.
            super.connect(new InetSocketAddress(tunnel.getLocalHost(), tunnel.getLocalPort()), timeout);
        }

        @Override
        public synchronized void close() throws IOException {
            // Because the forward is closed in finally, it is released even if closing the socket
            // throws. Clearing the field keeps a second close from closing it twice.
            try {
                super.close();
            } finally {
                if (tunnel != null) {
                    tunnel.close();
                    tunnel = null;
                }
            }
        }
    }
}
