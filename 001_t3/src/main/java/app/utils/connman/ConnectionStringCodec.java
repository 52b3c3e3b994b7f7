/*
 * Converts between MongoConnectionInfo and connection-string text in both directions. parseUri
 * peels the text from the outside in: scheme, query options, database path, user info, then the
 * comma-separated hosts. It maps scheme, replicaSet and host count to a connection type, then
 * applies authentication, TLS, timeout and SSH options. toUriString builds the string in the same
 * order. The private encode/decode pair keeps '+' and spaces round-tripping as percent escapes
 * instead of form encoding.
 */
package app.utils.connman;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mongodb.ReadPreference;

import t3.utils.connman.model.DBServerDescription;
import t3.utils.ssh.LocalizedEnum;
import t3.utils.tls.CertificatePreference;

/**
 * Reads and writes connections as MongoDB connection strings (mongodb:// and mongodb+srv://). The
 * connection name and the SSH tunnel, which connection strings have no options for, are written
 * as extension options when asked for. Parsing does not resolve DNS seedlists.
 */
public final class ConnectionStringCodec {

	private static final String SCHEME = "mongodb://";
	private static final String SRV_SCHEME = "mongodb+srv://";

	/** extension options */
	private static final String OPT_NAME = "connectionName";
	/**
	 * These keys are written in camel case but read back lowercased, since parseOptions lowercases
	 * every key.
	 */
	private static final String OPT_SSH_HOST = "sshHost";
	private static final String OPT_SSH_PORT = "sshPort";
	private static final String OPT_SSH_USER = "sshUser";
	private static final String OPT_SSH_AUTH = "sshAuth";
	private static final String OPT_SSH_KEY = "sshKeyFile";

	private ConnectionStringCodec() {
	}

	// --- reading

	/**
	 * The connection described by the given connection string.
	 *
	 * @throws IllegalArgumentException if the text is not a MongoDB connection string
	 */
	public static MongoConnectionInfo parseUri(String uri) {
		// A null input becomes empty, fails the scheme check and throws IllegalArgumentException.
		String text = uri == null ? "" : uri.trim();
		boolean srv;
		if (text.startsWith(SRV_SCHEME)) {
			srv = true;
			text = text.substring(SRV_SCHEME.length());
		} else if (text.startsWith(SCHEME)) {
			srv = false;
			text = text.substring(SCHEME.length());
		} else {
			throw new IllegalArgumentException("Not a MongoDB connection string (it must start with " + SCHEME + " or " + SRV_SCHEME + ")");
		}

		String query = "";
		// The query is cut off first so that a '/' or '@' inside an option value cannot be taken
		// for the path or the user info.
		int q = text.indexOf('?');
		if (q >= 0) {
			query = text.substring(q + 1);
			text = text.substring(0, q);
		}
		String database = "";
		// The first '/' ends the host list. For example, "h1:27017,h2/admin" gives database
		// "admin" and hosts "h1:27017,h2"; a bare trailing '/' gives an empty database.
		int slash = text.indexOf('/');
		if (slash >= 0) {
			database = decode(text.substring(slash + 1));
			text = text.substring(0, slash);
		}
		String user = null;
		String password = null;
		// The last '@' is used, so an unescaped '@' in the password still leaves the hosts after
		// it, and the first ':' splits user from password. For example, "u:p@ss@h" gives user "u",
		// password "p@ss" and host "h".
		int at = text.lastIndexOf('@');
		if (at >= 0) {
			String userInfo = text.substring(0, at);
			text = text.substring(at + 1);
			int colon = userInfo.indexOf(':');
			if (colon >= 0) {
				user = decode(userInfo.substring(0, colon));
				password = decode(userInfo.substring(colon + 1));
			} else {
				user = decode(userInfo);
			}
		}
		// This is checked after the user info is cut, so "u:p@" with nothing after it is rejected.
		if (text.isEmpty()) {
			throw new IllegalArgumentException("The connection string names no host");
		}
		List<DBServerDescription> hosts = new ArrayList<>();
		for (String host : text.split(",")) {
			// Empty pieces from doubled or trailing commas are skipped, so "a,,b," yields two
			// hosts.
			if (!host.isEmpty()) {
				DBServerDescription server = new DBServerDescription(decode(host));
				// A DBServerDescription whose host stays null is treated as an address that could
				// not be read.
				if (server.getHost() == null) {
					throw new IllegalArgumentException("Invalid host: " + host);
				}
				hosts.add(server);
			}
		}
		Map<String, String> options = parseOptions(query);

		MongoConnectionInfo info = MongoConnectionInfo.createDefault();
		// Without a connectionName option, the name defaults to the raw host list, e.g.
		// "h1:27017,h2:27017".
		info.setName(options.getOrDefault(OPT_NAME.toLowerCase(), text));
		// Keys were lowercased by parseOptions, so "replicaSet" is looked up as "replicaset".
		String replicaSet = options.get("replicaset");
		ReadPreferenceMode readPreference = options.containsKey("readpreference")
				? ReadPreferenceMode.fromString(options.get("readpreference")) : ReadPreferenceMode.DEFAULT;
		if (srv) {
			info.setConnectionStringFormat(ConnectionStringFormat.SRV);
			info.setConnectionType(ConnectionType.DNS_SEEDLIST);
			info.setSrvServer(hosts.get(0).getHost());
			info.setSrvReplicaSetName(replicaSet == null ? "" : replicaSet);
			info.setSrvReplicaSetReadPreference(readPreference);
		} else if (replicaSet != null) {
			info.setConnectionStringFormat(ConnectionStringFormat.STANDARD);
			info.setConnectionType(ConnectionType.REPLICA_SET);
			info.setServers(hosts);
			info.setReplicaSetName(replicaSet);
			info.setReplicaSetReadPreference(readPreference);
		} else if (hosts.size() > 1) {
			info.setConnectionStringFormat(ConnectionStringFormat.STANDARD);
			info.setConnectionType(ConnectionType.SHARDED_CLUSTER);
			info.setShardedClusterHosts(hosts);
			info.setShardedClusterReadPreference(readPreference);
		} else {
			info.setConnectionStringFormat(ConnectionStringFormat.STANDARD);
			info.setConnectionType(ConnectionType.STANDALONE);
			info.setStandaloneServer(hosts.get(0));
		}

		// authentication
		String mechanism = options.get("authmechanism");
		String authSource = options.get("authsource");
		if (mechanism != null) {
			// Matching ignores case, and any mechanism not listed here, including SCRAM-SHA-1,
			// falls back to SHA1.
			switch (mechanism.toUpperCase()) {
				case "SCRAM-SHA-256":
					info.setAuthenticationMode(AuthMethod.SHA256);
					break;
				case "MONGODB-X509":
					info.setAuthenticationMode(AuthMethod.X509);
					break;
				case "GSSAPI":
					info.setAuthenticationMode(AuthMethod.KERBEROS);
					break;
				case "PLAIN":
					info.setAuthenticationMode(AuthMethod.LDAP);
					break;
				default:
					info.setAuthenticationMode(AuthMethod.SHA1);
					break;
			}
		} else if (user != null) {
			info.setAuthenticationMode(AuthMethod.SHA1);
		} else {
			info.setAuthenticationMode(AuthMethod.NONE);
		}
		if (user != null) {
			info.setUserName(user);
		}
		if (password != null) {
			info.setPassword(password.toCharArray(), true);
		}
		// "$external" is not stored as the user database. Without authSource, the path database
		// becomes the user database, so ".../admin" sets "admin". An explicit "$external" together
		// with a path database sets neither.
		if (authSource != null && !"$external".equals(authSource)) {
			info.setUserDatabase(authSource);
		} else if (!database.isEmpty() && authSource == null) {
			info.setUserDatabase(database);
		}

		// TLS and timeouts
		boolean tls = srv || "true".equalsIgnoreCase(options.get("ssl")) || "true".equalsIgnoreCase(options.get("tls"));
		if ("false".equalsIgnoreCase(options.get("ssl")) || "false".equalsIgnoreCase(options.get("tls"))) {
			tls = false;
		}
		info.setUseSsl(tls);
		if ("true".equalsIgnoreCase(options.get("sslinvalidhostnameallowed"))
				|| "true".equalsIgnoreCase(options.get("tlsallowinvalidhostnames"))) {
			info.setAllowInvalidHostnames(true);
		}
		if ("true".equalsIgnoreCase(options.get("tlsallowinvalidcertificates"))) {
			info.setCertPreference(CertificatePreference.ACCEPT_ANY);
		}
		// A non-numeric value here throws IllegalArgumentException, which parseUriList turns into
		// a null entry.
		applyInt(options, "connecttimeoutms", info::setConnectTimeout);
		applyInt(options, "sockettimeoutms", info::setSocketTimeout);
		applyInt(options, "maxidletimems", info::setIdleTimeout);
		if (options.containsKey("appname")) {
			info.setAppName(options.get("appname"));
		}
		if (options.containsKey("retrywrites")) {
			// Boolean.parseBoolean reads anything other than "true" (in any case) as false.
			info.setRetryWrites(Boolean.parseBoolean(options.get("retrywrites")));
		}

		// SSH tunnel extension
		String sshHost = options.get(OPT_SSH_HOST.toLowerCase());
		// The other ssh options are read only when sshHost is non-empty; otherwise they are
		// ignored.
		if (sshHost != null && !sshHost.isEmpty()) {
			info.setSshEnabled(true);
			info.setSshHost(sshHost);
			info.setSshPort(options.get(OPT_SSH_PORT.toLowerCase()));
			info.setSshUser(options.getOrDefault(OPT_SSH_USER.toLowerCase(), ""));
			info.setSshAuthType(LocalizedEnum.fromString(options.get(OPT_SSH_AUTH.toLowerCase())));
			if (options.containsKey(OPT_SSH_KEY.toLowerCase())) {
				info.setSshPrivateKey(options.get(OPT_SSH_KEY.toLowerCase()));
			}
		}
		return info;
	}

	/**
	 * The connections of the given text, one connection string per line; blank lines are skipped and
	 * a line that is no connection string gives a null entry.
	 */
	public static List<MongoConnectionInfo> parseUriList(String text) {
		List<MongoConnectionInfo> result = new ArrayList<>();
		if (text == null) {
			return result;
		}
		// \R matches \n, \r\n and \r, so line breaks from any platform split the text.
		for (String line : text.split("\\R")) {
			if (!line.trim().isEmpty()) {
				try {
					result.add(parseUri(line.trim()));
				} catch (IllegalArgumentException e) {
					// The null keeps each entry at the position of its non-blank line.
					result.add(null);
				}
			}
		}
		return result;
	}

	private static Map<String, String> parseOptions(String query) {
		Map<String, String> options = new LinkedHashMap<>();
		// Both '&' and ';' separate options, so "a=1;b=2&c" gives a=1, b=2 and c with an empty
		// value. Keys are decoded and then lowercased. A repeated key keeps its last value but its
		// first position.
		for (String pair : query.split("[&;]")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			options.put(decode(key).toLowerCase(), decode(value));
		}
		return options;
	}

	private static void applyInt(Map<String, String> options, String key, java.util.function.IntConsumer setter) {
		String value = options.get(key);
		if (value != null) {
			try {
				setter.accept(Integer.parseInt(value.trim()));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Invalid value for " + key + ": " + value, e);
			}
		}
	}

	// --- writing

	/**
	 * The connection string of the connection.
	 *
	 * @param includePassword   whether the saved password is written
	 * @param includeExtensions whether the connection name and SSH tunnel are written as options
	 */
	public static String toUriString(MongoConnectionInfo info, boolean includePassword, boolean includeExtensions) {
		StringBuilder sb = new StringBuilder();
		boolean srv = info.getConnectionType() == ConnectionType.DNS_SEEDLIST;
		sb.append(srv ? SRV_SCHEME : SCHEME);

		AuthMethod auth = info.getAuthenticationMode();
		String user = info.getUserName();
		// User info is written only with authentication on and a non-empty user. The password
		// additionally needs includePassword and non-empty stored credentials.
		if (auth != AuthMethod.NONE && user != null && !user.isEmpty()) {
			sb.append(encode(user));
			if (includePassword && info.getCredentials() != null && info.getCredentials().isNotEmpty()) {
				sb.append(':').append(encode(info.getCredentials().revealString()));
			}
			sb.append('@');
		}

		List<String> hosts = new ArrayList<>();
		switch (info.getConnectionType()) {
			case DNS_SEEDLIST:
				hosts.add(info.getSrvServer());
				break;
			case REPLICA_SET:
				info.getReplicaSetServers().forEach(s -> hosts.add(s.getAddress()));
				break;
			case SHARDED_CLUSTER:
				info.getShardedClusterHosts().forEach(s -> hosts.add(s.getAddress()));
				break;
			// STANDALONE and any type not listed use the standalone server's address.
			default:
				hosts.add(info.getStandaloneServer().getAddress());
				break;
		}
		// The '/' is always written, so options follow as "host/?...". The path database stays
		// empty, and the user database is carried as authSource instead.
		sb.append(String.join(",", hosts)).append('/');

		Map<String, String> options = new LinkedHashMap<>();
		switch (info.getConnectionType()) {
			case REPLICA_SET:
				putIfSet(options, "replicaSet", info.getReplicaSetName());
				options.put("readPreference", info.getReplicaSetReadPreference().toUriString());
				break;
			case SHARDED_CLUSTER:
				options.put("readPreference", info.getShardedClusterReadPreference().toUriString());
				break;
			case DNS_SEEDLIST:
				putIfSet(options, "replicaSet", info.getSrvReplicaSetName());
				options.put("readPreference", info.getSrvReplicaSetReadPreference().toUriString());
				break;
			default:
				break;
		}
		// The external mechanisms always write authSource "$external", which parseUri skips when
		// restoring the user database. "SCRAM-SHA-1" is read back through parseUri's default case
		// as SHA1.
		switch (auth) {
			case SHA1:
				options.put("authSource", info.getUserDatabase());
				options.put("authMechanism", "SCRAM-SHA-1");
				break;
			case SHA256:
				options.put("authSource", info.getUserDatabase());
				options.put("authMechanism", "SCRAM-SHA-256");
				break;
			case X509:
				options.put("authSource", "$external");
				options.put("authMechanism", "MONGODB-X509");
				break;
			case KERBEROS:
				options.put("authSource", "$external");
				options.put("authMechanism", "GSSAPI");
				break;
			case LDAP:
				options.put("authSource", "$external");
				options.put("authMechanism", "PLAIN");
				break;
			default:
				break;
		}
		// The invalid-hostname and invalid-certificate flags are written only when TLS is on.
		if (info.getUseSsl()) {
			options.put("tls", "true");
			if (info.allowInvalidHostnames) {
				options.put("tlsAllowInvalidHostnames", "true");
			}
			if (info.getCertPreference() == CertificatePreference.ACCEPT_ANY) {
				options.put("tlsAllowInvalidCertificates", "true");
			}
		}
		// Connect and socket timeouts are always written, even when zero, while maxIdleTimeMS is
		// written only when positive.
		options.put("connectTimeoutMS", String.valueOf(info.getConnectTimeout()));
		options.put("socketTimeoutMS", String.valueOf(info.getSocketTimeout()));
		if (info.getIdleTimeout() > 0) {
			options.put("maxIdleTimeMS", String.valueOf(info.getIdleTimeout()));
		}
		putIfSet(options, "appName", info.getAppName());
		options.put("retryWrites", String.valueOf(info.isRetryWrites()));

		// These camel-case keys are found again by parseUri through its lowercased lookup.
		if (includeExtensions) {
			putIfSet(options, OPT_NAME, info.getName());
			if (info.isSshEnabled()) {
				options.put(OPT_SSH_HOST, info.getSshHost());
				options.put(OPT_SSH_PORT, String.valueOf(info.getSshPort()));
				putIfSet(options, OPT_SSH_USER, info.getSshUser());
				options.put(OPT_SSH_AUTH, info.getSshAuthType().name());
				if (info.getSshAuthType() == LocalizedEnum.PRIVATE_KEY) {
					putIfSet(options, OPT_SSH_KEY, info.getSshPrivateKey());
				}
			}
		}

		// The first option is preceded by '?' and each later one by '&'. Keys are written as they
		// are; only values are encoded.
		String separator = "?";
		for (Map.Entry<String, String> option : options.entrySet()) {
			sb.append(separator).append(option.getKey()).append('=').append(encode(option.getValue()));
			separator = "&";
		}
		return sb.toString();
	}

	/** The connection strings of the connections, one per line. */
	public static String exportConnections(Collection connections, boolean includePasswords, boolean includeExtensions) {
		StringBuilder sb = new StringBuilder();
		for (Object connection : connections) {
			// Groups and entries that are not MongoConnectionInfo are skipped. Each line ends with
			// the platform line separator, which parseUriList's \R split accepts.
			if (connection instanceof MongoConnectionInfo && !((MongoConnectionInfo) connection).isGroup()) {
				sb.append(toUriString((MongoConnectionInfo) connection, includePasswords, includeExtensions)).append(System.lineSeparator());
			}
		}
		return sb.toString();
	}

	/** The driver's read preference for the given one. */
	public static ReadPreference toReadPreference(ReadPreferenceMode readPreference) {
		switch (readPreference) {
			case PRIMARY_PREFERRED:
				return ReadPreference.primaryPreferred();
			case SECONDARY:
				return ReadPreference.secondary();
			case SECONDARY_PREFERRED:
				return ReadPreference.secondaryPreferred();
			case NEAREST:
				return ReadPreference.nearest();
			default:
				// Every mode not listed, such as DEFAULT, maps to primary.
				return ReadPreference.primary();
		}
	}

	private static void putIfSet(Map<String, String> options, String key, String value) {
		if (value != null && !value.isEmpty()) {
			options.put(key, value);
		}
	}

	private static String encode(String s) {
		try {
			// URLEncoder does form encoding, which turns spaces into '+'. Replacing '+' with %20
			// gives URI escaping, and a literal '+' has already become %2B, so it is not affected.
			return URLEncoder.encode(s, StandardCharsets.UTF_8.name()).replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Every JVM supports UTF-8, so this branch is not reached.
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String s) {
		try {
			// URLDecoder would read '+' as a space. Escaping it first keeps a literal '+' in
			// passwords or hosts, so "a+b" decodes to "a+b", not "a b".
			return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
