/*
 * Runs in two phases. Before connect, calls go to a raw socket made at construction, and SSL
 * parameters are only stored. connect() connects the raw socket, wraps it with the SSL factory and
 * installs the result as the delegate of DelegatingSSLSocket; from then on the overrides forward
 * there. isLayered(), a non-null delegate, is the switch every override tests.
 */
package t3.utils.connman.mongo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS socket handed out before it is connected. Socket options set beforehand go to the plain
 * socket; connect() connects the plain socket, lays TLS over it and from then on forwards every
 * call to the TLS socket.
 */
public class UnconnectedSslSocket extends DelegatingSSLSocket {

	private final SSLSocketFactory sslSocketFactory;
	private final Socket rawSocket;
	/**
	 * Held only until connect; once TLS is layered, the TLS socket's own parameters are read and
	 * set instead.
	 */
	private SSLParameters sslParameters;

	public UnconnectedSslSocket(SocketFactory rawSocketFactory, SSLSocketFactory sslSocketFactory, SSLParameters sslParameters) throws IOException {
		this.sslSocketFactory = sslSocketFactory;
		this.rawSocket = rawSocketFactory.createSocket();
		this.sslParameters = sslParameters;
	}

	private boolean isLayered() {
		return delegate != null;
	}

	@Override
	public void connect(SocketAddress endpoint) throws IOException {
		connect(endpoint, 0);
	}

	@Override
	public void connect(SocketAddress endpoint, int timeout) throws IOException {
		// A second connect is refused once layered, but a raw connect that threw leaves the socket
		// unlayered.
		if (isLayered()) {
			throw new SocketException("Already connected");
		}
		rawSocket.connect(endpoint, timeout);
		InetSocketAddress address = (InetSocketAddress) endpoint;
		// autoClose is true, so closing the TLS socket also closes the raw one; the endpoint's
		// host and port are passed so TLS identifies the server that was asked for.
		SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(rawSocket, address.getHostString(), address.getPort(), true);
		// Applied before setDelegate, so the TLS socket is never reachable through this wrapper
		// with other parameters.
		if (sslParameters != null) {
			sslSocket.setSSLParameters(sslParameters);
		}
		setDelegate(sslSocket);
	}

	@Override
	public SSLParameters getSSLParameters() {
		if (isLayered()) {
			return super.getSSLParameters();
		}
		// Created lazily with the factory's default cipher suites and kept, so changes a caller
		// makes to the returned object are applied at connect.
		if (sslParameters == null) {
			sslParameters = new SSLParameters(sslSocketFactory.getDefaultCipherSuites());
		}
		return sslParameters;
	}

	@Override
	public void setSSLParameters(SSLParameters params) {
		if (isLayered()) {
			super.setSSLParameters(params);
		} else {
			this.sslParameters = params;
		}
	}

	@Override
	public synchronized void setSoTimeout(int timeout) throws SocketException {
		if (isLayered()) {
			super.setSoTimeout(timeout);
		} else {
			// Options set before connect land on the raw socket, which the TLS socket then sits
			// on, so they still hold after layering.
			rawSocket.setSoTimeout(timeout);
		}
	}

	@Override
	public synchronized int getSoTimeout() throws SocketException {
		return isLayered() ? super.getSoTimeout() : rawSocket.getSoTimeout();
	}

	@Override
	public void setTcpNoDelay(boolean on) throws SocketException {
		if (isLayered()) {
			super.setTcpNoDelay(on);
		} else {
			rawSocket.setTcpNoDelay(on);
		}
	}

	@Override
	public void setKeepAlive(boolean keepAlive) throws SocketException {
		if (isLayered()) {
			super.setKeepAlive(keepAlive);
		} else {
			rawSocket.setKeepAlive(keepAlive);
		}
	}

	@Override
	public synchronized void setReceiveBufferSize(int size) throws SocketException {
		if (isLayered()) {
			super.setReceiveBufferSize(size);
		} else {
			rawSocket.setReceiveBufferSize(size);
		}
	}

	@Override
	public synchronized void setSendBufferSize(int size) throws SocketException {
		if (isLayered()) {
			super.setSendBufferSize(size);
		} else {
			rawSocket.setSendBufferSize(size);
		}
	}

	@Override
	public boolean isConnected() {
		// This stays false until TLS is layered, even if the raw socket itself connected, for
		// example when creating the TLS socket failed.
		return isLayered() && super.isConnected();
	}

	@Override
	public boolean isClosed() {
		return isLayered() ? super.isClosed() : rawSocket.isClosed();
	}

	@Override
	public synchronized void close() throws IOException {
		// After layering, the TLS socket's close also closes the raw socket; before it, only the
		// raw socket exists to close.
		if (isLayered()) {
			super.close();
		} else {
			rawSocket.close();
		}
	}
}
