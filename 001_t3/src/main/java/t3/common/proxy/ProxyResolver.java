/*
 * Supplies proxy selectors for the system proxy or for direct connections, and picks one proxy for
 * a URI from a selector.
 */
package t3.common.proxy;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.Comparator;

import org.pmw.tinylog.Logger;

import t3.utils.Orders;

public class ProxyResolver {

    /**
     * Return the default system proxy selector
     */
    public static ProxySelector detectSystemProxy() {
        Logger.debug("Detecting system proxy"
            + ". Property 'java.net.useSystemProxies' is: "
            + System.getProperty("java.net.useSystemProxies")
        );
        return getDefaultProxySelector();
    }

    private static ProxySelector getDefaultProxySelector() {
        ProxySelector selector = ProxySelector.getDefault();
        return selector;
    }

    /**
     * Return proxy selector which never proxies
     */
    public static ProxySelector noProxySelector() {
        // With a null address the selector's result is the direct connection, NO_PROXY.
        return ProxySelector.of(null);
    }

    public static Proxy selectProxy(ProxySelector selector, URI uri) {
        // prefer HTTP over SOCKS over direct
        Comparator<Proxy> comp = Comparator.comparing(Proxy::type, Orders.inOrder(
            new Proxy.Type[]{Proxy.Type.HTTP, Proxy.Type.SOCKS, Proxy.Type.DIRECT}));
        // min takes the best-ranked entry, so for [DIRECT, HTTP] it returns HTTP; an empty list
        // gives NO_PROXY.
        return selector.select(uri).stream().min(comp).orElse(Proxy.NO_PROXY);
    }
}
