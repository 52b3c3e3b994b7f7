package t3.utils.ssh;

import java.io.IOException;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionNode;
import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.KeyType;
import net.schmizz.sshj.transport.verification.OpenSSHKnownHosts;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;
import t3.utils.AppPaths;
import t3.utils.keystore.SecretChars;

/**
 * Opens SSH tunnels with the SSH settings of a connection. A connection can also keep one SSH
 * session open (prepareTunnel) over which tunnels to several servers are forwarded, until it is
 * released.
 */
public class SshTunnelBuilder {

	private static final int CONNECT_TIMEOUT_MS = 15_000;

	/** the host keys of the SSH servers connected to, in the format of OpenSSH's known_hosts */
	private static final String KNOWN_HOSTS_FILE = "known_hosts";

	/** the prepared SSH session of each connection, by connection id */
	private static final Map<UUID, SSHClient> sessions = new HashMap<>();

	private final SshSettingsView settings;
	private final UUID connectionId;

	private SshTunnelBuilder(SshSettingsView settings, UUID connectionId) {
		this.settings = settings;
		this.connectionId = connectionId;
	}

	public static SshTunnelBuilder forConnection(ConnectionNode connection) {
		return new SshTunnelBuilder(connection.getSshSettingsView(), connection.getId());
	}

	public static SshTunnelBuilder forSettings(ConnectionNode connection) {
		return forConnection(connection);
	}

	/**
	 * Opens a new SSH session and forwards a local port through it to the given host and port;
	 * closing the returned tunnel ends the session.
	 */
	public SshTunnelFactory open(String remoteHost, int remotePort) throws SshTunnelException {
		SSHClient client = connect(settings);
		try {
			return new SshTunnelFactory(client, true, remoteHost, remotePort);
		} catch (IOException e) {
			disconnectQuietly(client);
			throw new SshTunnelException("Failed to forward a port to " + remoteHost + ":" + remotePort + ": " + e.getMessage(), e);
		}
	}

	public SshTunnelFactory openTunnel(String remoteHost, int remotePort) throws SshTunnelException {
		return open(remoteHost, remotePort);
	}

	/** Opens the SSH session of the connection, unless it is open already. */
	public static void prepareTunnel(ConnectionNode connection) throws SshTunnelException {
		synchronized (sessions) {
			SSHClient client = sessions.get(connection.getId());
			if (client != null && client.isConnected() && client.isAuthenticated()) {
				return;
			}
			if (client != null) {
				disconnectQuietly(client);
			}
			sessions.put(connection.getId(), connect(connection.getSshSettingsView()));
		}
	}

	/**
	 * Forwards a local port to the given host and port through the prepared SSH session of the
	 * connection; closing the returned tunnel keeps the session open.
	 */
	public static SshTunnelFactory forward(ConnectionNode connection, String remoteHost, int remotePort) throws SshTunnelException {
		prepareTunnel(connection);
		SSHClient client;
		synchronized (sessions) {
			client = sessions.get(connection.getId());
		}
		try {
			return new SshTunnelFactory(client, false, remoteHost, remotePort);
		} catch (IOException e) {
			throw new SshTunnelException("Failed to forward a port to " + remoteHost + ":" + remotePort + ": " + e.getMessage(), e);
		}
	}

	/** Closes the prepared SSH session of the connection, with every tunnel through it. */
	public static void releaseTunnel(ConnectionNode connection) {
		if (connection == null) {
			return;
		}
		SSHClient client;
		synchronized (sessions) {
			client = sessions.remove(connection.getId());
		}
		if (client != null) {
			disconnectQuietly(client);
		}
	}

	public static void invalidate(ConnectionNode connection) {
		releaseTunnel(connection);
	}

	public static void release(ConnectionNode connection) {
		releaseTunnel(connection);
	}

	private static SSHClient connect(SshSettingsView settings) throws SshTunnelException {
		if (settings == null || settings.getHost() == null || settings.getHost().isEmpty()) {
			throw new SshTunnelException("No SSH server given");
		}
		SSHClient client = new SSHClient();
		try {
			Path knownHosts = AppPaths.resolveInAppDirectory(KNOWN_HOSTS_FILE);
			if (knownHosts == null) {
				throw new IOException("No folder to keep the known SSH host keys in");
			}
			// A server met for the first time is trusted and its key recorded; a server whose key
			// differs from the recorded one is refused.
			client.addHostKeyVerifier(new OpenSSHKnownHosts(knownHosts.toFile()) {
				@Override
				protected boolean hostKeyUnverifiableAction(String hostname, PublicKey key) {
					try {
						KnownHostEntry entry = new HostEntry(null, hostname, KeyType.fromKey(key), key);
						entries().add(entry);
						write(entry);
					} catch (IOException e) {
						Logger.warn(e, "Could not record the host key of {0}", hostname);
					}
					return true;
				}
			});
			client.setConnectTimeout(CONNECT_TIMEOUT_MS);
			client.connect(settings.getHost(), settings.getPort());
		} catch (IOException e) {
			disconnectQuietly(client);
			throw new SshTunnelException("Failed to connect to SSH server " + settings.getHost() + ":" + settings.getPort() + ": " + e.getMessage(), e);
		}
		try {
			if (settings.getMode() == LocalizedEnum.PRIVATE_KEY) {
				KeyProvider keys;
				SecretChars passphrase = settings.getPrivateKeyPassword();
				if (settings.isUsePrivateKeyPassword() && passphrase != null && passphrase.isNotEmpty()) {
					keys = (KeyProvider) passphrase.applyToChars(chars -> {
						try {
							return client.loadKeys(settings.getPrivateKeyPath(), ((char[]) chars).clone());
						} catch (IOException e) {
							throw new IllegalArgumentException(e.getMessage(), e);
						}
					});
				} else {
					keys = client.loadKeys(settings.getPrivateKeyPath());
				}
				client.authPublickey(settings.getUser(), keys);
			} else {
				SecretChars password = settings.getPassword();
				char[] chars = password == null ? new char[0] : (char[]) password.applyToChars(c -> ((char[]) c).clone());
				try {
					client.authPassword(settings.getUser(), chars);
				} finally {
					java.util.Arrays.fill(chars, '*');
				}
			}
		} catch (IOException | IllegalArgumentException e) {
			disconnectQuietly(client);
			throw new SshTunnelException("SSH authentication of " + settings.getUser() + " at " + settings.getHost() + " failed: " + e.getMessage(), e);
		}
		Logger.debug("SSH session to {0}:{1} opened", settings.getHost(), settings.getPort());
		return client;
	}

	private static void disconnectQuietly(SSHClient client) {
		try {
			client.disconnect();
		} catch (IOException e) {
			Logger.debug(e, "Closing the SSH session failed");
		}
	}
}
