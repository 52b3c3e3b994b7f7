/*
 * Produces TLS client sockets by first opening a plain connection through a supplied raw socket
 * factory and then layering a TLS socket over it from the wrapped SSLSocketFactory. Every
 * connected socket it returns then gets the stored SSLParameters, which in practice carry only the
 * SNI server name set by the builder. The no-argument overload instead defers all of this to
 * UnconnectedSslSocket, handing it the same three collaborators. Cipher-suite queries go straight
 * to the wrapped factory.
 */
package t3.utils.tls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import t3.utils.connman.mongo.UnconnectedSslSocket;

/**
 * Factory of TLS sockets.
 * The plain sockets are created by the given raw socket factory, then wrapped into
 * TLS sockets to which the SSL parameters (if any) are applied.
 */
class ConfiguredSslSocketFactory extends SSLSocketFactory {

  private final SocketFactory rawSocketFactory;
  private final SSLSocketFactory sslSocketFactory;
  private final SSLParameters sslParameters;

  final TlsSocketFactoryBuilder builder;

  public ConfiguredSslSocketFactory(
      TlsSocketFactoryBuilder builder,
      SocketFactory rawSocketFactory,
      SSLSocketFactory sslSocketFactory,
      SSLParameters sslParameters) {
    this.builder = builder;
    this.rawSocketFactory = rawSocketFactory;
    this.sslSocketFactory = sslSocketFactory;
    this.sslParameters = sslParameters;
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
    Socket connectedSocket = rawSocketFactory.createSocket(host, port);
    // The raw socket is already connected at this point; autoClose is true, so closing the TLS
    // socket also closes the plain one underneath. Passing host and port tells the TLS layer which
    // peer it is talking to.
    SSLSocket result = (SSLSocket) sslSocketFactory.createSocket(connectedSocket, host, port, true);
    applyParameters(result);
    return result;
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
    Socket connectedSocket = rawSocketFactory.createSocket(host, port, localHost, localPort);
    SSLSocket result = (SSLSocket) sslSocketFactory.createSocket(connectedSocket, host, port, true);
    applyParameters(result);
    return result;
  }

  @Override
  public Socket createSocket(InetAddress host, int port) throws IOException {
    Socket connectedSocket = rawSocketFactory.createSocket(host, port);
    SSLSocket result = (SSLSocket) sslSocketFactory.createSocket(connectedSocket, host.getHostAddress(), port, true);
    applyParameters(result);
    return result;
  }

  @Override
  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
    Socket connectedSocket = rawSocketFactory.createSocket(address, port, localAddress, localPort);
    SSLSocket result = (SSLSocket) sslSocketFactory.createSocket(connectedSocket, address.getHostAddress(), port, true);
    applyParameters(result);
    return result;
  }

  @Override
  public Socket createSocket() throws IOException {
  	// No peer is known yet, so no raw socket can be wrapped now; layering and applying the
  	// parameters are left to the returned socket once it is connected.
  	return new UnconnectedSslSocket(rawSocketFactory, sslSocketFactory, sslParameters);
  }

  @Override
  public String[] getDefaultCipherSuites() {
    return sslSocketFactory.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return sslSocketFactory.getSupportedCipherSuites();
  }

  @Override
  public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
    // Unlike the other overloads, the caller supplies the already connected socket and chooses
    // autoClose.
    final SSLSocket result =  (SSLSocket) sslSocketFactory.createSocket(socket, host, port, autoClose);
    applyParameters(result);
    return result;
  }

  /**
   * Called before the socket is returned and before any I/O, so the parameters take effect before
   * the handshake starts; null leaves the socket's defaults untouched.
   */
  private void applyParameters(SSLSocket socket) {
    if (sslParameters != null) {
      socket.setSSLParameters(sslParameters);
    }
  }
}
