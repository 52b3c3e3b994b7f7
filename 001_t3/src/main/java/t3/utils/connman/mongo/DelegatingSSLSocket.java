/*
 * An SSLSocket wrapper that forwards every overridden socket and TLS call to another SSLSocket
 * held in a protected field. The wrapped socket can be given at construction or attached later
 * through setDelegate, so a subclass can build the wrapper first and supply the real socket
 * afterwards. Each forwarding method gets its target through requireDelegate, so any call made
 * while no delegate is set throws IllegalStateException instead of failing on a null reference.
 * The one exception is close, which does nothing in that state. None of the overrides touch the
 * superclass's own socket state, and the synchronized methods lock this wrapper rather than the
 * delegate.
 */
package t3.utils.connman.mongo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class DelegatingSSLSocket extends SSLSocket
{
    /**
     * The socket that receives every forwarded call. It is null until set, and while it is null
     * every forwarding method except close throws. Swapping it through setDelegate redirects all
     * later calls to the new socket.
     */
    protected SSLSocket delegate;

    protected DelegatingSSLSocket()
    {
        // Leaves the delegate null, so setDelegate must be called before any socket or TLS method
        // is used.
        this(null);
    }

    protected DelegatingSSLSocket(SSLSocket delegate)
    {
        setDelegate(delegate);
    }

    /**
     * No null check and no cleanup: passing null puts the wrapper back into the unset state, and
     * the previous delegate is neither closed nor otherwise released.
     */
    public void setDelegate(SSLSocket delegate)
    {
        this.delegate = delegate;
    }

    /**
     * Single guard shared by all forwarding methods. It turns a missing delegate into an
     * IllegalStateException with a clear message rather than a NullPointerException deep inside a
     * call.
     */
    private SSLSocket requireDelegate()
    {
        if (delegate != null)
        {
            return delegate;
        }
        throw new IllegalStateException("SSL socket has not been set");
    }

    @Override
    public SSLSession getHandshakeSession()
    {
        return requireDelegate().getHandshakeSession();
    }

    @Override
    public SSLParameters getSSLParameters()
    {
        return requireDelegate().getSSLParameters();
    }

    @Override
    public void setSSLParameters(SSLParameters params)
    {
        requireDelegate().setSSLParameters(params);
    }

    @Override
    public void connect(SocketAddress endpoint) throws IOException
    {
        requireDelegate().connect(endpoint);
    }

    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException
    {
        requireDelegate().connect(endpoint, timeout);
    }

    @Override
    public void bind(SocketAddress bindpoint) throws IOException
    {
        requireDelegate().bind(bindpoint);
    }

    @Override
    public InetAddress getInetAddress()
    {
        return requireDelegate().getInetAddress();
    }

    @Override
    public InetAddress getLocalAddress()
    {
        return requireDelegate().getLocalAddress();
    }

    @Override
    public int getPort()
    {
        return requireDelegate().getPort();
    }

    @Override
    public int getLocalPort()
    {
        return requireDelegate().getLocalPort();
    }

    @Override
    public SocketAddress getRemoteSocketAddress()
    {
        return requireDelegate().getRemoteSocketAddress();
    }

    @Override
    public SocketAddress getLocalSocketAddress()
    {
        return requireDelegate().getLocalSocketAddress();
    }

    @Override
    public SocketChannel getChannel()
    {
        return requireDelegate().getChannel();
    }

    @Override
    public InputStream getInputStream() throws IOException
    {
        // Returns the delegate's own stream, so reads bypass this wrapper. A stream fetched before
        // a later setDelegate call keeps reading from the old socket.
        return requireDelegate().getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException
    {
        // The same holds for output: bytes written go straight to the delegate that was current
        // when the stream was fetched.
        return requireDelegate().getOutputStream();
    }

    @Override
    public void setTcpNoDelay(boolean on) throws SocketException
    {
        requireDelegate().setTcpNoDelay(on);
    }

    @Override
    public boolean getTcpNoDelay() throws SocketException
    {

        return requireDelegate().getTcpNoDelay();
    }

    @Override
    public void setSoLinger(boolean on, int linger) throws SocketException
    {
        requireDelegate().setSoLinger(on, linger);
    }

    @Override
    public int getSoLinger() throws SocketException
    {
        return requireDelegate().getSoLinger();
    }

    @Override
    public void sendUrgentData(int data) throws IOException
    {
        requireDelegate().sendUrgentData(data);
    }

    @Override
    public void setOOBInline(boolean on) throws SocketException
    {
        requireDelegate().setOOBInline(on);
    }

    @Override
    public boolean getOOBInline() throws SocketException
    {
        return requireDelegate().getOOBInline();
    }

    @Override
    public synchronized void setSoTimeout(int timeout) throws SocketException
    {
        // The synchronized modifier serialises callers on this wrapper only. It adds no locking
        // around the delegate, which keeps whatever locking it does itself.
        requireDelegate().setSoTimeout(timeout);
    }

    @Override
    public synchronized int getSoTimeout() throws SocketException
    {
        return requireDelegate().getSoTimeout();
    }

    @Override
    public synchronized void setSendBufferSize(int size) throws SocketException
    {
        requireDelegate().setSendBufferSize(size);
    }

    @Override
    public synchronized int getSendBufferSize() throws SocketException
    {
        return requireDelegate().getSendBufferSize();
    }

    @Override
    public synchronized void setReceiveBufferSize(int size) throws SocketException
    {
        requireDelegate().setReceiveBufferSize(size);
    }

    @Override
    public synchronized int getReceiveBufferSize() throws SocketException
    {
        return requireDelegate().getReceiveBufferSize();
    }

    @Override
    public void setKeepAlive(boolean keepAlive) throws SocketException
    {
        requireDelegate().setKeepAlive(keepAlive);
    }

    @Override
    public boolean getKeepAlive() throws SocketException
    {
        return requireDelegate().getKeepAlive();
    }

    @Override
    public void setTrafficClass(int tc) throws SocketException
    {
        requireDelegate().setTrafficClass(tc);
    }

    @Override
    public int getTrafficClass() throws SocketException
    {
        return requireDelegate().getTrafficClass();
    }

    @Override
    public void setReuseAddress(boolean on) throws SocketException
    {
        requireDelegate().setReuseAddress(on);
    }

    @Override
    public boolean getReuseAddress() throws SocketException
    {
        return requireDelegate().getReuseAddress();
    }

    @Override
    public synchronized void close() throws IOException
    {
        // Closing an unset wrapper is a no-op rather than an error, so cleanup code can close it
        // unconditionally. Once this null check has passed, requireDelegate only re-reads the same
        // field.
        if (delegate != null)
        {
            requireDelegate().close();
        }
    }

    @Override
    public void shutdownInput() throws IOException
    {
        requireDelegate().shutdownInput();
    }

    @Override
    public void shutdownOutput() throws IOException
    {
        requireDelegate().shutdownOutput();
    }

    @Override
    public String toString()
    {
        // Unlike Object.toString, this throws IllegalStateException while no delegate is set,
        // because it forwards through requireDelegate too.
        return requireDelegate().toString();
    }

    @Override
    public boolean isConnected()
    {
        return requireDelegate().isConnected();
    }

    @Override
    public boolean isBound()
    {
        return requireDelegate().isBound();
    }

    @Override
    public boolean isClosed()
    {
        return requireDelegate().isClosed();
    }

    @Override
    public boolean isInputShutdown()
    {
        return requireDelegate().isInputShutdown();
    }

    @Override
    public boolean isOutputShutdown()
    {
        return requireDelegate().isOutputShutdown();
    }

    @Override
    public void setPerformancePreferences(int connectionTime, int latency, int bandwidth)
    {
        requireDelegate().setPerformancePreferences(connectionTime, latency, bandwidth);
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        // The suite and protocol arrays are passed through from the delegate exactly as it returns
        // them, with no filtering added here.
        return requireDelegate().getSupportedCipherSuites();
    }

    @Override
    public String[] getEnabledCipherSuites()
    {
        return requireDelegate().getEnabledCipherSuites();
    }

    @Override
    public void setEnabledCipherSuites(String[] suites)
    {
        requireDelegate().setEnabledCipherSuites(suites);
    }

    @Override
    public String[] getSupportedProtocols()
    {
        return requireDelegate().getSupportedProtocols();
    }

    @Override
    public String[] getEnabledProtocols()
    {
        return requireDelegate().getEnabledProtocols();
    }

    @Override
    public void setEnabledProtocols(String[] protocols)
    {
        requireDelegate().setEnabledProtocols(protocols);
    }

    @Override
    public SSLSession getSession()
    {
        return requireDelegate().getSession();
    }

    @Override
    public void addHandshakeCompletedListener(HandshakeCompletedListener listener)
    {
        // Listeners are registered on the delegate, which is the socket that performs the
        // handshake and raises the completion events.
        requireDelegate().addHandshakeCompletedListener(listener);
    }

    @Override
    public void removeHandshakeCompletedListener(HandshakeCompletedListener listener)
    {
        requireDelegate().removeHandshakeCompletedListener(listener);
    }

    @Override
    public void startHandshake() throws IOException
    {
        requireDelegate().startHandshake();
    }

    @Override
    public void setUseClientMode(boolean mode)
    {
        // As with any SSLSocket, the mode is applied to the delegate and must be chosen before its
        // handshake starts.
        requireDelegate().setUseClientMode(mode);
    }

    @Override
    public boolean getUseClientMode()
    {
        return requireDelegate().getUseClientMode();
    }

    @Override
    public void setNeedClientAuth(boolean need)
    {
        requireDelegate().setNeedClientAuth(need);
    }

    @Override
    public boolean getNeedClientAuth()
    {
        return requireDelegate().getNeedClientAuth();
    }

    @Override
    public void setWantClientAuth(boolean want)
    {
        requireDelegate().setWantClientAuth(want);
    }

    @Override
    public boolean getWantClientAuth()
    {
        return requireDelegate().getWantClientAuth();
    }

    @Override
    public void setEnableSessionCreation(boolean flag)
    {
        requireDelegate().setEnableSessionCreation(flag);
    }

    @Override
    public boolean getEnableSessionCreation()
    {
        return requireDelegate().getEnableSessionCreation();
    }

}
