/*
 * Decides at each socket creation how the socket reaches its server, using the connection's
 * settings at that moment. It returns an SSH tunnel socket when SSH is enabled, a socket on the
 * connection's proxy when one is set, and a plain direct socket otherwise. The connecting
 * overloads create through createSocket() and connect without a timeout; local address arguments
 * are ignored.
 */
package t3.utils.connman.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;

import javax.net.SocketFactory;

import app.utils.connman.ConnectionNode;
import t3.utils.ssh.SshTunnelBuilder;
import t3.utils.ssh.SshTunnelException;
import t3.utils.ssh.SshTunnelFactory;

/**
 * Creates sockets that reach their server the way a connection says: through its SSH tunnel when
 * that is enabled, otherwise through its proxy (or directly).
 */
public class ProxiedSocketFactory extends SocketFactory {

    private final ConnectionNode connection;

    public ProxiedSocketFactory(ConnectionNode connection) {
        this.connection = connection;
    }

    @Override
    public Socket createSocket() {
        // SSH takes precedence: the proxy is not consulted while the tunnel is enabled.
        if (connection.getSshSettingsView().isEnabled()) {
            return new TunnelSocket();
        }
        Proxy proxy = connection.getProxy();
        // A null proxy means a direct connection.
        return proxy == null ? new Socket() : new Socket(proxy);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = createSocket();
        socket.connect(new InetSocketAddress(host, port));
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = createSocket();
        socket.connect(new InetSocketAddress(host, port));
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return createSocket(address, port);
    }

    /** A socket connecting to the local end of its own SSH tunnel to the requested server. */
    private class TunnelSocket extends Socket {

        private SshTunnelFactory tunnel;

        @Override
        public void connect(SocketAddress endpoint, int timeout) throws IOException {
            InetSocketAddress address = (InetSocketAddress) endpoint;
            try {
                // Each socket opens its own tunnel to the requested host and port, and a tunnel
                // failure becomes an IOException for the caller.
                tunnel = SshTunnelBuilder.forConnection(connection).open(address.getHostString(), address.getPort());
            } catch (SshTunnelException e) {
                throw new IOException(e.getMessage(), e);
            }
            // Socket's one-argument connect also ends up here, with a timeout of zero.
            super.connect(new InetSocketAddress(tunnel.getLocalHost(), tunnel.getLocalPort()), timeout);
        }

        @Override
        public synchronized void close() throws IOException {
            // The tunnel is closed in finally, even if closing the socket throws, and then cleared
            // so a repeated close does not close it again.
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
