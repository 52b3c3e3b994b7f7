/*
 * Turns a java.net.Proxy and SSH settings into the proxy and advanced-settings fields of a
 * ConnectionNode.
 */
package app.utils.connman;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.apache.commons.lang3.NotImplementedException;

import t3.utils.TextUtils;
import t3.utils.proxy.ObjectSetting;
import t3.utils.ssh.SshSettings;
import t3.utils.state.State;

public class ProxyConnection extends ConnectionNode {

    /**
     *
     * @param proxy instance of {@link Proxy} containing proxy connection information
     * @param ssh instance of {@link SshSettings}
     */
    public ProxyConnection(Proxy proxy, SshSettings ssh) {
        // A DIRECT proxy has no address, so it maps to no proxy type, an empty host and port 0.
        if(proxy.type() == Proxy.Type.DIRECT){
            setProxyType(ObjectSetting.NONE);
            setProxyHost("");
            setProxyPort(0);
        }
        else {
            // SOCKS maps to SOCKS, and the only remaining type, HTTP, maps to HTTP.
            setProxyType(proxy.type() == Proxy.Type.SOCKS ? ObjectSetting.SOCKS : ObjectSetting.HTTP);
            // Host and port come from the proxy's InetSocketAddress. getHostString avoids a
            // reverse DNS lookup, and the host is then passed through TextUtils.normalizeHost.
            setProxyHost(TextUtils.normalizeHost(((InetSocketAddress)proxy.address()).getHostString()));
            setProxyPort(((InetSocketAddress)proxy.address()).getPort());
        }

        setAdvancedSettings(ssh);
    }

    @Override
    public String getTypeLabel() {
        throw new NotImplementedException("not implemented");
    }

    @Override
    public ManagedConnection createClient() throws ConnectionException {
        throw new NotImplementedException("not implemented");
    }


    @Override
    public State getState(){
        return null;
    }
}
