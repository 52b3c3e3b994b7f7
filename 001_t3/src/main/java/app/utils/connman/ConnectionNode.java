/*
 * Abstract model of one entry in the connection tree, a group or a connection, holding its id and
 * parent id, display name, user (kept in the uri field), server list, credentials, proxy fields
 * and an SshSettings object for tunnel and advanced options. Most SSH and advanced setters forward
 * to that SshSettings object, and the setters for passwords, credentials and the key passphrase
 * also set the TLS flag, which setUseTls mirrors into the SSH settings. The tree lives only in
 * parent ids: findDescendants and getGroupPath search a caller-supplied list of all nodes instead
 * of holding child links.
 */
package app.utils.connman;

import java.net.Proxy;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Queue;
import java.util.UUID;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.Serialization;
import t3.utils.TextUtils;
import t3.utils.keystore.SecretChars;
import t3.utils.keystore.SslSettingsChange;
import t3.utils.proxy.ListSetting;
import t3.utils.proxy.ObjectSetting;
import t3.utils.proxy.ProxySettings;
import t3.utils.state.ArchiveImportPage;
import t3.utils.ssh.LocalizedEnum;
import t3.utils.ssh.SshSettings;
import t3.utils.ssh.SshSettingsHolder;
import t3.utils.ssh.SshSettingsView;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.SearchableNode;

public abstract class ConnectionNode implements SshSettingsHolder, ArchiveImportPage, SearchableNode {
	private static final String ORIGINAL_VERSION = "1.0.0";
	private static final String UPDATED_VERSION = "1.0.1";

	/**
	 * Null only until a constructor runs: the no-argument constructor assigns a random UUID, the
	 * other takes the given id as is, and postConstruct replaces a null one.
	 */
	private UUID id = null;
	/**
	 * Null for a node at the root; otherwise the id of its group, which getGroupPath and
	 * findDescendants look up in the full node list.
	 */
	private UUID parentId;
	private boolean isGroup = false;
	private String name = "";
	/**
	 * Holds the user name read by getUserName, hasUserAuth and getSecurityText, and is one of the
	 * search keywords.
	 */
	private String uri = "";
	SecretChars credentials = new SecretChars();
	private boolean useTls = false;
	/**
	 * Null means never connected, for which describeLastConnected returns the empty string.
	 */
	Instant lastConnected = null;
	/**
	 * Target of the SSH and advanced setters below.
	 */
	SshSettings advancedSettings = new SshSettings();

	private ListSetting serverType = getDefaultServerType();

	public static ListSetting getDefaultServerType() {
		return ListSetting.DEFAULT;
	}

	/**
	 * With serverType these fields make up the ProxySettings that getProxySettings builds and
	 * applyProxySettings writes back.
	 */
	private ObjectSetting proxyType = ObjectSetting.NONE;
	private String proxyHost = "";
	private int proxyPort = 0;

	/**
	 * A random id per instance that keys this node's ColorPreferenceStore; copyAll copies the
	 * store's colors but keeps this id.
	 */
	private UUID colorStoreId = UUID.randomUUID();
	/**
	 * Once set through setServers, an unmodifiable list without null entries.
	 */
	private List<DBServerDescription> servers = Collections.emptyList();
	protected boolean changed = false;

	protected ConnectionNode() {
		setId(UUID.randomUUID());
	}
	protected ConnectionNode(UUID  id, String name, String uri, SecretChars credentials, boolean useTls, Instant lastConnected) {
		setId(id);
		setName(name);
		setUri(uri);
		this.credentials = credentials;
		setUseTls(useTls);
		this.lastConnected = lastConnected;
	}

	/**
	 * Runs copyAll and returns this node; with copyId false the node keeps its own id, so equals
	 * still tells it apart from the source.
	 */
	public ConnectionNode copyFrom(final ConnectionNode source, boolean copyId) {
		return copyAll(source, copyId);
	}

	/**
	 * Copies the fields of this class; subclasses extend copyFrom and call this through super.
	 */
	public ConnectionNode copyAll(final ConnectionNode source, boolean copyId) {
		if(copyId) setId(source.getId());
		setParentId(source.getParentId());
		setGroup(source.isGroup());
		setName(source.getName());
		setUri(source.getUri());
		// setUseTls also writes the flag into the current SshSettings, which a later step replaces
		// with one built from the source's.
		setUseTls(source.isUseTls());
		setServers(source.getServers());
		// The secret object is shared with the source, not duplicated.
		credentials = source.credentials;
		advancedSettings = new SshSettings(source.advancedSettings);
		serverType = source.serverType;
		proxyType = source.proxyType;
		proxyHost = source.proxyHost;
		proxyPort = source.proxyPort;
		lastConnected = source.getLastConnected();
		// Colors go into the store keyed by this node's own colorStoreId, since the id itself is
		// not copied.
		getColorStore().copyFrom(source.getColorStore());
		return this;
	}

	@Override
	public SshSettingsView getSshSettingsView() {
		return advancedSettings;
	}

	public ListSetting getServerType() {
		return serverType;
	}
	public void setServerType(ListSetting serverType) {
		this.serverType = serverType;
	}

	public ObjectSetting getProxyType() {
		return proxyType;
	}
	public void setProxyType(ObjectSetting proxyType) {
		this.proxyType = proxyType;
	}
	public String getProxyHost() {
		return proxyHost;
	}
	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}
	public int getProxyPort() {
		return proxyPort;
	}
	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}
	public Proxy getProxy() {
		return getProxySettings().toProxy();
	}
	public ProxySettings getProxySettings() {
		return ProxySettings.create( serverType, proxyType, proxyHost, proxyPort );
	}
	public void applyProxySettings(final ProxySettings proxySettings) {
		setServerType( proxySettings.getServerType() );
		setProxyType( proxySettings.getProxyType() );
		setProxyHost( proxySettings.getHost() );
		setProxyPort( proxySettings.getPort() );
	}

	public List<String> getServerNames() {
		return servers.stream().filter(Objects::nonNull).map(DBServerDescription::getAddress).collect(Collectors.toList());
	}

	public Collection<String> getKeywords() {
		List<String> list = new ArrayList<>();
		// The name is split on runs of whitespace, so "Prod cluster" adds "Prod" and "cluster",
		// followed by the server addresses (a group has none) and the URI.
		list.addAll(Arrays.asList(getName().split("\\s+")));
		if (!isGroup()) {
			list.addAll(getAddresses());
		}
		list.add(getUri());
		return list;
	}

	public boolean hasCredentials() {
		return credentials.isNotEmpty();
	}

	/** The id as text, the key of the node in the tree and in stored tree states. */
	public String getKey() {
		return String.valueOf(id);
	}

	public UUID getId() {
		return id;
	}
	public void setId(UUID id) {
		this.id = id;
	}

	public UUID getParentId() {
		return parentId;
	}
	public void setParentId(UUID parentId) {
		this.parentId = parentId;
	}

	public boolean isGroup() {
		return isGroup;
	}
	public void setGroup(boolean group) {
		isGroup = group;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	/** The user the connection authenticates as; kept in the uri field. */
	public String getUserName() {
		// A null uri reads as empty, so hasUserAuth and getSecurityText see no user.
		return uri == null ? "" : uri;
	}
	public void setUserName(String userName) {
		// Null becomes the empty string before it is stored.
		setUri(userName == null ? "" : userName);
	}

	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}

	public boolean isUseTls() {
		return useTls;
	}
	public void setUseTls(boolean useTls) {
		this.useTls = useTls;
		advancedSettings.setUseTls(useTls);
	}

	public void setLastConnected(Instant lastConnected) {
		this.lastConnected = lastConnected;
	}

	public String serialize() {
		return Serialization.serialize(this);
	}

	public void setPassword(final char[] chars, final boolean useTls, boolean encrypt) {
		setUseTls(useTls);
		// The chars and the encrypt flag go to a new SecretChars, which replaces the old secret.
		this.credentials = new SecretChars(chars, encrypt);
	}
	public void setPassword(final char[] chars, final boolean useTls) {
		setPassword(chars, useTls, true);
	}
	public void setPassword(final char[] chars) {
		setPassword(chars, true);
	}
	public void setCredentials(final SecretChars credentials) {
		this.credentials = credentials;
		// An empty secret turns TLS off and a non-empty one turns it on, overriding the flag set
		// before.
		setUseTls(credentials.isNotEmpty());
	}
	public SecretChars getCredentials() {
		return credentials;
	}

	public void setServers(final List<DBServerDescription> servers) {
		// Copies the input without nulls into an unmodifiable list, so later changes to the
		// caller's list do not show here; a null list throws NullPointerException.
		this.servers = Collections.unmodifiableList(servers.stream().filter( Objects::nonNull ).collect(Collectors.toList()));
	}
	public void setServers(final DBServerDescription... servers) {
		setServers(Arrays.asList(servers));
	}
	/**
	 * Replaces the whole server list with this single server rather than appending, as do the
	 * other addServer overloads.
	 */
	public void addServer(final String host, final int port) {
		setServers(new DBServerDescription(host, port));
	}
	public void addServer(final String host, final String port) {
		// parsePort gives null for text it cannot read as a port, which becomes an
		// IllegalArgumentException naming the input.
		final Integer realPort = DBServerDescription.parsePort(port);
		if (realPort == null) {
			throw new IllegalArgumentException("Invalid port value: " + port);
		}
		setServers(new DBServerDescription(host, realPort));
	}
	public void addServer(final String host) {
		setServers(new DBServerDescription(host));
	}
	public List<DBServerDescription> getServers() {
		return servers;
	}

	public ColorPreferenceStore getColorStore() {
		return ColorPreferenceStore.forUuid(getColorStoreId());
	}
	public UUID getColorStoreId() {
		// A null id, as deserialized data may carry, is logged and replaced so the node still gets
		// a store, and later calls keep the new id.
		if( null == colorStoreId ) {
			Logger.error("null color store UUID");
			colorStoreId = UUID.randomUUID();
		}
		return colorStoreId;
	}
	public UUID peekColorStoreId() {
		return colorStoreId;
	}
	public void setColorStoreId(UUID colorStoreId) {
		this.colorStoreId = colorStoreId;
	}


	/**
	 * Completes a node after construction or deserialization: every field left null (deserialized
	 * nodes skip the field initializers) gets its default, and the node counts as unchanged.
	 */
	public void postConstruct() {
		if (id == null) id = UUID.randomUUID();
		if (name == null) name = "";
		if (uri == null) uri = "";
		if (credentials == null) credentials = new SecretChars();
		if (advancedSettings == null) advancedSettings = new SshSettings();
		if (serverType == null) serverType = getDefaultServerType();
		if (proxyType == null) proxyType = ObjectSetting.NONE;
		if (proxyHost == null) proxyHost = "";
		if (colorStoreId == null) colorStoreId = UUID.randomUUID();
		if (servers == null) servers = Collections.emptyList();
		changed = false;
	}

	public String getServerAddress() {
		return describeServers();
	}
	public void setServerAddress(final DBServerDescription server) {
		setServers(server);
	}
	public List getAddresses() {
		// A new modifiable list, so callers can change it without touching the stored servers.
		return new ArrayList<>(getServerNames());
	}
	public List<DBServerDescription> getReplicaSetServers() {
		return getServers();
	}

	public String getSummary() {
		return describe(true);
	}

	/**
	 * Encrypts the secrets of this node again, from the first key store to the second.
	 */
	public void applySettings(SslSettingsChange from, SslSettingsChange to) {
		migrate(from, to);
	}

	public void resetSettings() {
		clearCredentials();
	}

	public String describeServers() {
		// Zero servers give "none", one gives that server's own text and more give a count such as
		// "3 servers".
		switch (servers.size()) {
			case 0: return
					"none";
			case 1: return
					servers.get(0).toString();
			default: return
					servers.size() + " servers";
		}
	}
	public String describe(final boolean includeName) {
		final StringBuilder builder = new StringBuilder();
		if (includeName) {
			builder.append(getName()).append(" ");
		}
		// With includeName, name "Prod" and three servers this gives "Prod (3 servers)"; an empty
		// name drops the parentheses and trim removes the spare spaces, giving "3 servers".
		builder.append(String.format(
				includeName && !getName().isEmpty() ? "(%s) " : "%s ",
				describeServers()
		));
		return builder.toString().trim();
	}

	/** Same as describe(includeName). */
	public String getDisplayName(final boolean includeName) {
		return describe(includeName);
	}

	public abstract String getTypeLabel();

	public boolean hasUserAuth() {
		return !getUserName().isEmpty();
	}

	/** What secures the connection, for the security column: the user and an SSH tunnel. */
	public String getSecurityText() {
		// User "admin" with an enabled tunnel gives "admin, SSH tunnel"; with neither the result
		// is the empty string.
		List<String> parts = new ArrayList<>();
		if (hasUserAuth()) {
			parts.add(getUserName());
		}
		if (isSshEnabled()) {
			parts.add("SSH tunnel");
		}
		return String.join(", ", parts);
	}

	public boolean isSecure() {
		return hasCredentials();
	}

	public SshSettings getAdvancedSettings() {
		return advancedSettings;
	}

	public void setAdvancedSettings(SshSettings advancedSettings) {
		this.advancedSettings = advancedSettings;
	}

	public void setAdvancedValue(final String value) {
		advancedSettings.setValue( value );
	}
	public void setAdvancedEnabled(boolean advancedEnabled) {
		advancedSettings.setEnabled( advancedEnabled );
	}
	public void setAdvancedInt(final int value) {
		advancedSettings.setIntValue( value );
	}

	@Deprecated
	public void setAdvancedIntFromString(final String value) throws NumberFormatException {
		// Surrounding spaces are dropped; other text that is not an integer throws
		// NumberFormatException, and null throws NullPointerException.
		setAdvancedInt( Integer.parseInt(value.trim()) );
	}
	public void setAdvancedUri(final String uri) {
		advancedSettings.setUri( uri );
	}

	public void setSshPassword(final char[] password, boolean useTls) {
		advancedSettings.setPassword(password);
		setUseTls( useTls );
	}
	public void setAdvancedEnum(final LocalizedEnum value) {
		advancedSettings.setMode( value );
	}
	public void setEncryptedPassword(final char[] password, boolean useTls) {
		// The plain password is wrapped by the shared SslSettingsChange instance before the SSH
		// settings store it.
		advancedSettings.setEncryptedPassword(SslSettingsChange.getInstance().wrapPlaintext(password));
		setUseTls( useTls );
	}

	public boolean isSshEnabled() {
		return advancedSettings.isEnabled();
	}
	public void setSshEnabled(boolean enabled) {
		advancedSettings.setEnabled(enabled);
	}
	public String getSshHost() {
		return advancedSettings.getHost();
	}
	public void setSshHost(String host) {
		// The host goes into the same value slot that setAdvancedValue writes.
		advancedSettings.setValue(host);
	}
	public int getSshPort() {
		return advancedSettings.getPort();
	}
	public void setSshPort(int port) {
		// The port shares the integer slot with setAdvancedInt.
		advancedSettings.setIntValue(port);
	}
	/**
	 * An empty port string keeps the current port; other text that is not a valid port raises
	 * IllegalArgumentException.
	 */
	public void setSshPort(String port) {
		// Null is handled like empty text and keeps the current port.
		if (port == null || port.trim().isEmpty()) {
			return;
		}
		final Integer realPort = DBServerDescription.parsePort(port.trim());
		if (realPort == null) {
			throw new IllegalArgumentException("Invalid port value: " + port);
		}
		advancedSettings.setIntValue(realPort);
	}
	public String getSshUser() {
		return advancedSettings.getUser();
	}
	public void setSshUser(String user) {
		// The user shares the string slot with setAdvancedString.
		advancedSettings.setStringValue(user);
	}
	public LocalizedEnum getSshAuthType() {
		return advancedSettings.getMode();
	}
	public void setSshAuthType(LocalizedEnum mode) {
		advancedSettings.setMode(mode);
	}
	public SecretChars getSshPassword() {
		return advancedSettings.getPassword();
	}
	public String getSshPrivateKey() {
		return advancedSettings.getPrivateKeyPath();
	}
	public void setSshPrivateKey(String path) {
		// The key path shares the uri slot with setAdvancedUri.
		advancedSettings.setUri(path);
	}
	public SecretChars getSshKeyPassphrase() {
		return advancedSettings.getPrivateKeyPassword();
	}
	public void setSshKeyPassphrase(final char[] passphrase, boolean useTls) {
		advancedSettings.setPrivateKeyPassword(passphrase);
		setUseTls( useTls );
	}
	public boolean isSshPassphraseRequired() {
		return advancedSettings.isUsePrivateKeyPassword();
	}
	public void setSshPassphraseRequired(boolean required) {
		// The passphrase-required flag shares the flag slot with setAdvancedFlag.
		advancedSettings.setFlag(required);
	}

	public void setAdvancedString(final String value) {
		advancedSettings.setStringValue(value);
	}

	public void setAdvancedFlag(final boolean flag) {
		advancedSettings.setFlag(flag);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o == null || getClass() != o.getClass()) {
			return false;
		} else {
			ConnectionNode that = ((ConnectionNode) o);
			// Same concrete class and same id, both null included, means equal; names and every
			// other field are ignored.
			return id != null ? id.equals(that.id) : that.id == null;
		}
	}
	@Override
	public int hashCode() {
		// Hashes the id alone, with 0 for a null id, to match equals.
		return id != null ? id.hashCode() : 0;
	}

	public abstract ManagedConnection createClient() throws ConnectionException;

	/**
	 * Breadth-first walk over parent ids: child groups are queued so their own children are found,
	 * only non-group nodes enter the result, and the start group is never included. Group A
	 * holding connection c1 and group B, where B holds c2, yields [c1, c2].
	 */
	public static List<ConnectionNode> findDescendants(ConnectionNode group, List<ConnectionNode> all) {
		List<ConnectionNode > descendants = new ArrayList<>();
		Queue<ConnectionNode> queue = new ArrayDeque<>();
		queue.add(group);
		while( !queue.isEmpty() ) {
			final ConnectionNode parent = queue.poll();
			for(ConnectionNode child : all ) {
				if(Objects.equals(parent.getId(),child.getParentId())) {
					if(child.isGroup()) {
						queue.add(child);
					} else {
						descendants.add(child);
					}
				}
			}
		}
		return descendants;
	}

	/**
	 * @param all - all connections
	 * @return path from the root group down to and including this node
	 * @throws IllegalStateException if data integrity error detected
	 */
	public List<ConnectionNode> getGroupPath(final List<ConnectionNode> all) throws IllegalStateException {
		// Walks up by parent id and inserts each node at the front, so leaf C in group B under
		// root group A gives [A, B, C].
		final List groupPath = new ArrayList();
		ConnectionNode connection = this;
		while( null != connection ) {
			// contains uses equals, so meeting an id a second time means the parent links loop
			// back.
			if( groupPath.contains( connection ) ) {
				Logger.error("Detected group path cycle");
				throw new IllegalStateException("Detected group path cycle");
			}
			groupPath.add(0,connection);
			if( null == connection.getParentId() ) {
				break;
			}
			ConnectionNode newValue = connection;
			// Linear search over all nodes for the one whose id is the parent id; the first match
			// wins.
			for( final ConnectionNode other : all ) {
				if( Objects.equals(connection.getParentId(), other.getId() ) ) {
					newValue = other;
					break;
				}
			}
			if( newValue == connection ) {//no other node matched
				throw new IllegalStateException("Missing connection parent group");
			} else {
				connection = newValue;
			}
		}
		return groupPath;
	}

	/**
	 * @param all - all connection nodes
	 * @return the full path, with each group name and leaf node name separated by forward slashes
	 * @throws IllegalStateException      if data integrity error detected
	 */
	public String getGroupPathName(final List<ConnectionNode> all)
			throws IllegalStateException {
		// Root group A, group B and node C give "A / B / C"; a node at the root gives just its own
		// name.
		final List<ConnectionNode> groups = getGroupPath(all);
		StringBuilder sb = new StringBuilder();
		for (final ConnectionNode g : groups) {
			if (0 != sb.length()) {
				sb.append(" / ");
			}
			sb.append(g.getName());
		}
		return sb.toString();
	}

	public void migrate(SslSettingsChange oldPassword, SslSettingsChange newPassword) {
		this.credentials = SslSettingsChange.migrate(credentials, oldPassword, newPassword );
		if( null != advancedSettings ) {
			advancedSettings.migrate(oldPassword, newPassword);
		}
	}

	public void clearCredentials() {
		// Afterwards hasCredentials and isSecure return false; the SSH secrets are cleared as
		// well.
		this.credentials = new SecretChars();
		if( null != advancedSettings ) {
			advancedSettings.clearCredentials();
		}
	}

	public Instant getLastConnected() {
		return lastConnected;
	}

	public String describeLastConnected() {
		if( null == lastConnected ) {
			return "";
		}
		final Duration duration = Duration.between(lastConnected, Instant.now()).abs();

		// Units are whole and truncated: 90 minutes fails the under-60-minute test, then toHours
		// gives 1, so the hours branch is taken with a count of 1.
		if( duration.toMinutes() < 1 ) {
			return "moments ago";
		} else if( duration.toMinutes() < 60 ) {
			return TextUtils.pluralize(duration.toMinutes(), "minute") + " ago";
		} else if( duration.toHours() < 24 ) {
			return TextUtils.pluralize(duration.toHours(), "hour") + " ago";
		}
		final long days = duration.toDays();
		if( days < 7 ) {
			return TextUtils.pluralize(days, "day") + " ago";
		} else if( days < 14 ) {
			return "last week";
		} else if( days < 21 ){
			// Days 14 to 20 all fall here, and days/7 truncates to 2 for each, so the text is
			// always "2 weeks ago".
			return days/7 + " weeks ago";
		} else {
			// From 21 days on the absolute date and time appear instead, in short style with
			// German formatting conventions and the system time zone.
			return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)
					.withLocale(Locale.GERMANY)
					.withZone(ZoneId.systemDefault())
					.format(lastConnected);
		}
	}

	public boolean isChanged() {
		return changed;
	}
	public void clearChanged() {
		changed = false;
	}

	/** Set on a copy made for a scheduled task or a connection test; such a copy is not saved back. */
	private transient boolean taskCopy;

	public void setTaskCopy(boolean taskCopy) {
		this.taskCopy = taskCopy;
	}

	public boolean isTaskCopy() {
		return taskCopy;
	}
}
