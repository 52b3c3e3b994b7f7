package t3.common.proxy;

/**
 * How the proxy for outgoing requests is chosen.
 */
public enum ProxySelectionMethod {
    /**
     * Only these two choices exist; there is no manually entered proxy.
     */
    NO_PROXY,
    SYSTEM
}
