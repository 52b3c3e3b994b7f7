/*
 * Forwards a loopback port through an SSH session to a remote host and port. The constructor binds
 * a server socket on a free local port, hands it to the sshj local port forwarder and runs the
 * forwarder's listen loop on a daemon thread. Closing stops the forwarder and the socket, and ends
 * the session only when this tunnel owns it.
 */
package t3.utils.ssh;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.pmw.tinylog.Logger;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.LocalPortForwarder;
import net.schmizz.sshj.connection.channel.direct.Parameters;

/**
 * A local port forwarded through an SSH session to a remote host and port: connect to
 * {@link #getLocalHost()}:{@link #getLocalPort()} to reach the remote end.
 */
public class SshTunnelFactory implements AutoCloseable {

	private final SSHClient client;
	/**
	 * True for a session opened just for this tunnel; false for a shared prepared session, which
	 * close leaves open.
	 */
	private final boolean ownsClient;
	private final ServerSocket serverSocket;
	private final LocalPortForwarder forwarder;
	private final String localHost;
	private final int localPort;

	SshTunnelFactory(SSHClient client, boolean ownsClient, String remoteHost, int remotePort) throws IOException {
		this.client = client;
		this.ownsClient = ownsClient;
		this.localHost = InetAddress.getLoopbackAddress().getHostAddress();
		this.serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		// Port 0 lets the system pick a free port, which the next line reads back.
		serverSocket.bind(new InetSocketAddress(localHost, 0));
		this.localPort = serverSocket.getLocalPort();
		this.forwarder = client.newLocalPortForwarder(new Parameters(localHost, localPort, remoteHost, remotePort), serverSocket);
		// listen blocks until the server socket closes, so it runs off the caller's thread.
		Thread thread = new Thread(() -> {
			try {
				forwarder.listen();
			} catch (IOException e) {
				// closing the server socket ends listening
				Logger.debug(e, "SSH port forwarding to {0}:{1} ended", remoteHost, remotePort);
			}
		}, "SSH tunnel " + localPort + " -> " + remoteHost + ":" + remotePort);
		thread.setDaemon(true);
		thread.start();
	}

	public String getLocalHost() {
		return localHost;
	}

	public int getLocalPort() {
		return localPort;
	}

	public boolean isConnected() {
		return client.isConnected() && client.isAuthenticated() && !serverSocket.isClosed();
	}

	@Override
	public void close() {
		// Each step catches its own failure so that the later steps still run.
		try {
			forwarder.close();
		} catch (IOException e) {
			Logger.debug(e, "Closing the port forwarder failed");
		}
		try {
			serverSocket.close();
		} catch (IOException e) {
			Logger.debug(e, "Closing the tunnel socket failed");
		}
		if (ownsClient) {
			try {
				client.disconnect();
			} catch (IOException e) {
				Logger.debug(e, "Closing the SSH session failed");
			}
		}
	}
}
