/*
 * Holds the proxy a connection uses: its mode, protocol, host and port. The create factory turns a
 * mode into concrete values, copying the global proxy for DEFAULT and using zero values for NONE.
 * Instances never change after construction, and toProxy turns them into a java.net.Proxy for
 * opening sockets.
 */
package t3.utils.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;

import t3.utils.appprops.AppProperties;

/**
 * Proxy server of a connection (or the global one): mode, protocol, host and port.
 */
public class ProxySettings {

	private final ListSetting serverType;
	private final ObjectSetting protocol;
	private final String host;
	private final int port;

	public ProxySettings(ObjectSetting protocol, String host, int port) {
		this(ListSetting.CUSTOM, protocol, host, port);
	}

	private ProxySettings(ListSetting serverType, ObjectSetting protocol, String host, int port) {
		this.serverType = serverType;
		// A null protocol becomes NONE and a null host becomes an empty string, so the getters and
		// toProxy never see null.
		this.protocol = protocol == null ? ObjectSetting.NONE : protocol;
		this.host = host == null ? "" : host;
		this.port = port;
	}

	/**
	 * The settings a connection uses: DEFAULT takes protocol, host and port from the global proxy
	 * settings, NONE connects directly and CUSTOM uses the given values.
	 */
	public static ProxySettings create(ListSetting serverType, ObjectSetting protocol, String host, int port) {
		// A missing mode is treated as DEFAULT, so the global settings apply.
		if (serverType == null) {
			serverType = ListSetting.DEFAULT;
		}
		switch (serverType) {
			case NONE:
				return new ProxySettings(serverType, ObjectSetting.NONE, "", 0);
			case DEFAULT: {
				// The global values are copied when create runs; a later change to the global
				// proxy does not reach instances built before it.
				ProxySettings global = AppProperties.getInstance().getProxySettings();
				if (global == null) {
					// Without global settings the connection goes direct, just as with NONE.
					return new ProxySettings(serverType, ObjectSetting.NONE, "", 0);
				}
				return new ProxySettings(serverType, global.getProtocol(), global.getHost(), global.getPort());
			}
			// CUSTOM keeps the given values; the port is not range-checked here.
			default:
				return new ProxySettings(serverType, protocol, host, port);
		}
	}

	public ListSetting getServerType() {
		return serverType;
	}

	public ObjectSetting getProxyType() {
		return protocol;
	}

	public ObjectSetting getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * HTTP and SOCKS give a proxy with an unresolved address, so the host name is not looked up
	 * here. NONE gives Proxy.NO_PROXY, for example for a CUSTOM mode whose protocol is NONE.
	 * createUnresolved rejects ports outside 0 to 65535.
	 */
	public Proxy toProxy() {
		switch (protocol) {
			case HTTP:
				return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
			case SOCKS:
				return new Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved(host, port));
			default:
				return Proxy.NO_PROXY;
		}
	}
}
