/*
 * A plain Socket wrapper that forwards each overridden call to a Socket fixed at construction.
 * Unlike the SSL variant, it has no setter and no null guard: a null delegate makes the first
 * forwarded call, including close and toString, throw NullPointerException. The superclass's own
 * socket is never connected or bound by these overrides, so all observable state comes from the
 * delegate.
 */
package t3.utils.connman.mongo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;

public class DelegatingSocket extends Socket
{
    /**
     * Receives every forwarded call. Subclasses can reassign it directly because it is protected,
     * which redirects all later calls.
     */
    protected Socket delegate;

    /**
     * Stores the reference as given, without validation and without copying.
     */
    public DelegatingSocket(Socket delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public void connect(SocketAddress endpoint) throws IOException
    {
        delegate.connect(endpoint);
    }

    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException
    {
        delegate.connect(endpoint, timeout);
    }

    @Override
    public void bind(SocketAddress bindpoint) throws IOException
    {
        delegate.bind(bindpoint);
    }

    @Override
    public InetAddress getInetAddress()
    {
        return delegate.getInetAddress();
    }

    @Override
    public InetAddress getLocalAddress()
    {
        return delegate.getLocalAddress();
    }

    @Override
    public int getPort()
    {
        return delegate.getPort();
    }

    @Override
    public int getLocalPort()
    {
        return delegate.getLocalPort();
    }

    @Override
    public SocketAddress getRemoteSocketAddress()
    {
        return delegate.getRemoteSocketAddress();
    }

    @Override
    public SocketAddress getLocalSocketAddress()
    {
        return delegate.getLocalSocketAddress();
    }

    @Override
    public SocketChannel getChannel()
    {
        return delegate.getChannel();
    }

    @Override
    public InputStream getInputStream() throws IOException
    {
        // The delegate's stream is returned directly, so data does not pass through this wrapper
        // after this call.
        return delegate.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException
    {
        return delegate.getOutputStream();
    }

    @Override
    public void setTcpNoDelay(boolean on) throws SocketException
    {
        delegate.setTcpNoDelay(on);
    }

    @Override
    public boolean getTcpNoDelay() throws SocketException
    {

        return delegate.getTcpNoDelay();
    }

    @Override
    public void setSoLinger(boolean on, int linger) throws SocketException
    {
        delegate.setSoLinger(on, linger);
    }

    @Override
    public int getSoLinger() throws SocketException
    {
        return delegate.getSoLinger();
    }

    @Override
    public void sendUrgentData(int data) throws IOException
    {
        delegate.sendUrgentData(data);
    }

    @Override
    public void setOOBInline(boolean on) throws SocketException
    {
        delegate.setOOBInline(on);
    }

    @Override
    public boolean getOOBInline() throws SocketException
    {
        return delegate.getOOBInline();
    }

    @Override
    public synchronized void setSoTimeout(int timeout) throws SocketException
    {
        // Synchronized on the wrapper, not on the delegate, so it only serialises callers that go
        // through this object.
        delegate.setSoTimeout(timeout);
    }

    @Override
    public synchronized int getSoTimeout() throws SocketException
    {
        return delegate.getSoTimeout();
    }

    @Override
    public synchronized void setSendBufferSize(int size) throws SocketException
    {
        delegate.setSendBufferSize(size);
    }

    @Override
    public synchronized int getSendBufferSize() throws SocketException
    {
        return delegate.getSendBufferSize();
    }

    @Override
    public synchronized void setReceiveBufferSize(int size) throws SocketException
    {
        delegate.setReceiveBufferSize(size);
    }

    @Override
    public synchronized int getReceiveBufferSize() throws SocketException
    {
        return delegate.getReceiveBufferSize();
    }

    @Override
    public void setKeepAlive(boolean keepAlive) throws SocketException
    {
        delegate.setKeepAlive(keepAlive);
    }

    @Override
    public boolean getKeepAlive() throws SocketException
    {
        return delegate.getKeepAlive();
    }

    @Override
    public void setTrafficClass(int tc) throws SocketException
    {
        delegate.setTrafficClass(tc);
    }

    @Override
    public int getTrafficClass() throws SocketException
    {
        return delegate.getTrafficClass();
    }

    @Override
    public void setReuseAddress(boolean on) throws SocketException
    {
        delegate.setReuseAddress(on);
    }

    @Override
    public boolean getReuseAddress() throws SocketException
    {
        return delegate.getReuseAddress();
    }

    @Override
    public synchronized void close() throws IOException
    {
        // Closes the delegate itself, so any other holder of that socket also loses the
        // connection.
        delegate.close();
    }

    @Override
    public void shutdownInput() throws IOException
    {
        delegate.shutdownInput();
    }

    @Override
    public void shutdownOutput() throws IOException
    {
        delegate.shutdownOutput();
    }

    @Override
    public String toString()
    {
        // The text describes the delegate's addresses rather than this wrapper's own superclass
        // state.
        return delegate.toString();
    }

    @Override
    public boolean isConnected()
    {
        return delegate.isConnected();
    }

    @Override
    public boolean isBound()
    {
        return delegate.isBound();
    }

    @Override
    public boolean isClosed()
    {
        return delegate.isClosed();
    }

    @Override
    public boolean isInputShutdown()
    {
        return delegate.isInputShutdown();
    }

    @Override
    public boolean isOutputShutdown()
    {
        return delegate.isOutputShutdown();
    }

    @Override
    public void setPerformancePreferences(int connectionTime, int latency, int bandwidth)
    {
        delegate.setPerformancePreferences(connectionTime, latency, bandwidth);
    }

}
