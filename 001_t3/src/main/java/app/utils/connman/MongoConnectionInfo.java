/*
 * Holds the settings for one MongoDB connection: server addresses for each connection type,
 * authentication, TLS and certificates, timeouts and external tool paths. It derives from them the
 * auth source, addresses, display strings and readable error text. Instances come from static
 * factories (createDefault, create, copyOf), each of which runs postConstruct after its
 * constructor. copyFrom copies field by field after the parent's copyAll, and the state round trip
 * stores this object under the "connectionInfo" key and copies it back out in the state
 * constructor. getCertificateFilePath lazily writes the certificate bytes to a temp file, and
 * addTrustedCertificate clears that cached path so the next call writes the file again.
 */
package app.utils.connman;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.MongoClient;
import com.mongodb.MongoCommandException;
import com.mongodb.MongoTimeoutException;
import com.mongodb.connection.ClusterConnectionMode;
import com.mongodb.connection.ClusterDescription;
import com.mongodb.event.CommandListener;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.ietf.jgss.GSSException;
import org.pmw.tinylog.Logger;

import t3.tools.MongoSettings;
import t3.utils.appprops.AppProperties;
import t3.utils.tls.CertificatePreference;
import t3.utils.ExceptionFormatter;
import t3.utils.executable.Executable;
import t3.utils.executable.ServerVersion;
import t3.utils.connman.mongo.MongoConnector;
import t3.utils.connman.mongo.SslTlsVersion;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.keystore.SecretChars;
import t3.utils.keystore.SslSettingsChange;
import t3.utils.state.StateParams;
import t3.utils.NamedThread;
import t3.utils.connman.mongo.ClusterDescriptionRecorder;

/**
 * Stores connection information.
 */
@SuppressWarnings(value = "EI_EXPOSE_REP2")
public final class MongoConnectionInfo extends ConnectionNode {

  /**
   * Raw set of driver command listeners; callers only get a read-only view through
   * getCommandListeners, and copyFrom does not carry it over to copies.
   */
  private Set commandListeners = new HashSet<>();

  /**
   * Used as the auth source for the SHA1 and SHA256 modes (see getAuthSource); the other modes
   * ignore it.
   */
  String userDatabase = "admin";

  boolean useSsl = false;

  /**
   * Starts at 0 via defaultConnectionLimit.
   */
  int connectionLimit = defaultConnectionLimit();

  /**
   * Together with connectionType, decides which address fields describeServers, getAddresses and
   * getEffectiveClusterConnectionMode read.
   */
  ConnectionStringFormat connectionStringFormat = ConnectionStringFormat.DEFAULT;
  ConnectionType connectionType = ConnectionType.DEFAULT;

  /**
   * Read when connectionType is STANDALONE; getAddresses dereferences it then, so it must be
   * non-null on that path. The no-argument constructor sets it to localhost:27017.
   */
  DBServerDescription standaloneServer;

  /**
   * Kept as an unmodifiable list without nulls whenever it is set through setShardedClusterHosts;
   * copyFrom shares the same list object with the copy.
   */
  private List<DBServerDescription> shardedClusterHosts = Collections.emptyList();
  ReadPreferenceMode replicaSetReadPreference = ReadPreferenceMode.DEFAULT;
  /**
   * Stored exactly as given, duplicates included; getReplicaSetMembers sorts and de-duplicates on
   * every read.
   */
  String[] replicaSetMembers = new String[0];

  /**
   * Initial value comes from the application's read-only preset when the object is constructed;
   * copyFrom overwrites it.
   */
  boolean readOnly = AppProperties.getInstance().isReadOnlyLockPreset();

  AuthMethod authenticationMode = AuthMethod.DEFAULT;

  /**
   * Starts as "mongodb"; isKerberosServiceNameUnset still reports this value as unset while
   * kerberosRealm is empty.
   */
  String kerberosServiceName = getDefaultKerberosServiceName();
  String kerberosRealm = "";
  String kerberosKdc = "";
  String rootCaCertPath = "";
  String clientCertPath = "";
  /**
   * Replaced wholesale by setSslSettings, applySettings and resetSettings; copyFrom shares the
   * same SecretChars object.
   */
  SecretChars sslSettings = new SecretChars();
  boolean useClientCertPassword = true;
  boolean allowInvalidHostnames = false;

  /**
   * Cache of the temp file written from certificateData; it is not copied by copyFrom, so each
   * copy writes its own file on first use.
   */
  private String certificateFilePath = null;
  /**
   * Bytes that getCertificateFilePath writes out; addTrustedCertificate appends to them.
   */
  private byte[] certificateData = null;
  CertificatePreference certificatePreference = CertificatePreference.DEFAULT;

  /**
   * Initial values: connect 5000, socket 10000, and server selection 30_000 from
   * defaultHeartbeatTimeout; idle 0 from defaultIdleTimeout.
   */
  int connectTimeout = 5000;
  int idleTimeout = defaultIdleTimeout();
  int socketTimeout = 10000;
  int serverSelectionTimeout = defaultHeartbeatTimeout();

  boolean includeAuthDatabase = true;
  boolean includeRoleDatabases = true;
  List<String> additionalDatabases = Collections.emptyList();

  String appName = null;

  boolean kerberosHostnameCanonicalization = false;

  String srvServer = "";

  String replicaSetName = "";

  /**
   * Null means "derive it": getEffectiveClusterConnectionMode then picks the mode from
   * connectionType. copyFrom does not copy it, while withServer sets it to SINGLE.
   */
  private ClusterConnectionMode clusterConnectionMode = null;

  boolean retryWrites = false;

  boolean useDefaultToolPaths = true;
  /**
   * Defaults to the bundled tools version reported by the application properties.
   */
  ServerVersion toolSettings = AppProperties.getInstance().getBundledToolsVersion();
  /**
   * These three executables are only returned when useDefaultToolPaths is false (see resolveTool);
   * they may still be null then.
   */
  Executable mongoShell = null;
  Executable mongoDump = null;
  Executable mongoRestore = null;

  boolean customToolsEnabled = false;
  String customMongoPath = "";

  ReadPreferenceMode shardedClusterReadPreference = ReadPreferenceMode.DEFAULT;
  String srvReplicaSetName = "";
  ReadPreferenceMode srvReplicaSetReadPreference = ReadPreferenceMode.DEFAULT;

  boolean autoReconnect = true;

  boolean allowTls13 = true;

  /**
   * Stays null until setSslTlsVersionFromProtocol or copyFrom sets it.
   */
  SslTlsVersion sslTlsVersion;

  boolean flagged = false;

  /** set while reading a stored connection once a legacy tool version was mapped */
  transient boolean wasLoaded = false;

  /**
   * Not copied by copyFrom, so a copy keeps ConnectionProvider.EMPTY until it is set again.
   */
  protected ConnectionProvider sslContextType = ConnectionProvider.EMPTY;

  private static final String TYPE_NAME = "MongoConnectionInfo";

  @Override
  public String getTypeLabel() {
    return "MongoDB";
  }

  /**
   * Only the SRV format counts; every other value, null included, gives false.
   */
  public static boolean isSrvFormat(ConnectionStringFormat connectionStringFormat) {
    return connectionStringFormat == ConnectionStringFormat.SRV;
  }

  public static int defaultConnectionLimit() {
    return 0;
  }

  public static int defaultHeartbeatTimeout() {
    return 30_000;
  }

  public static int defaultIdleTimeout() {
    return 0;
  }

  public static int defaultPoolWait() {
    return 0;
  }

  /**
   * Every factory calls postConstruct right after the constructor; code that builds instances
   * directly has to do the same.
   */
  public static MongoConnectionInfo createDefault() {
    final MongoConnectionInfo ci = new MongoConnectionInfo();
    ci.postConstruct();
    return ci;
  }

  /**
   * Gives the standalone address, the parent's server address and the sharded host list the same
   * localhost:27017 value, so describeServers and getAddresses have an address for every
   * connection type.
   */
  MongoConnectionInfo() {
    // Placeholder addresses until the real servers are set
    setStandaloneServer(new DBServerDescription("localhost", 27017));
    setServerAddress(new DBServerDescription("localhost", 27017));
    setShardedClusterHosts(new DBServerDescription("localhost", 27017));
  }

  /**
   * The port arrives as text and is parsed with Integer.parseInt, so a value such as "abc" throws
   * NumberFormatException before any object is returned.
   */
  public static MongoConnectionInfo create(final UUID id, final String name, final String host, final String port,
                                           final String userDB, final String alias,
                                           final SecretChars credentials, final boolean persistSecret, final Instant lastAccessed) {
    final MongoConnectionInfo ci = new MongoConnectionInfo(id, name, host, port, userDB,
                                                           alias, credentials, persistSecret, lastAccessed);
    ci.postConstruct();
    return ci;
  }

  /**
   * This constructor does not chain to the no-argument one: it sets only the parent's server
   * address, so standaloneServer stays null and shardedClusterHosts stays empty until they are
   * set.
   */
  private MongoConnectionInfo(final UUID id,
                              final String name,
                              final String host,
                              final String port,
                              final String userDB,
                              final String alias,
                              final SecretChars credentials,
                              final boolean persistSecret,
                              final Instant lastAccessed) {

    super(id, name, alias, credentials, persistSecret, lastAccessed);
    setServerAddress(new DBServerDescription(host, Integer.parseInt(port)));
    userDatabase = userDB;
  }

  /**
   * The copy includes the parent's state (includeState true) and then goes through postConstruct
   * like the other factories.
   */
  public static MongoConnectionInfo copyOf(MongoConnectionInfo src) {
    final MongoConnectionInfo ci = new MongoConnectionInfo(src);
    ci.postConstruct();
    return ci;
  }

  /**
   * Field initializers run first (for example readOnly from the application properties), and
   * copyFrom then overwrites most of them with the source's values.
   */
  private MongoConnectionInfo(MongoConnectionInfo src) {
    copyFrom(src, true);
  }

  /**
   * Reads the instance stored under getSubordinateStateKey by toStateObject and copies it; a value
   * of another type under that key fails the cast.
   */
  MongoConnectionInfo(ConnectionInfoState state, StateParams params) {
    this((MongoConnectionInfo)state.get(getSubordinateStateKey()));
  }

  /**
   * Copies every setting except commandListeners, certificateFilePath, clusterConnectionMode and
   * sslContextType. Values are assigned by reference, so arrays, lists, byte data and SecretChars
   * are shared between the two objects.
   */
  public MongoConnectionInfo copyFrom(ConnectionNode otherNode, boolean includeState) {
    // Any other ConnectionNode subtype, or null, is rejected with IllegalArgumentException.
    if (!(otherNode instanceof MongoConnectionInfo)) {
      throw new IllegalArgumentException("Can only copy from a MongoConnectionInfo");
    }
    final MongoConnectionInfo other = (MongoConnectionInfo)otherNode;
    // Calls the parent's copyAll, not this class's override, because the override routes back into
    // copyFrom.
    super.copyAll(other, includeState);

    this.userDatabase = other.userDatabase;
    this.useSsl = other.useSsl;
    this.connectionLimit = other.connectionLimit;
    this.replicaSetReadPreference = other.replicaSetReadPreference;
    // The same array object is shared, so later in-place changes to it show in both objects;
    // addReplicaSetMember avoids this by assigning a new array.
    this.replicaSetMembers = other.replicaSetMembers;

    this.authenticationMode = other.authenticationMode;
    this.kerberosKdc = other.kerberosKdc;
    this.kerberosRealm = other.kerberosRealm;
    this.kerberosServiceName = other.kerberosServiceName;
    this.clientCertPath = other.clientCertPath;
    this.sslSettings = other.sslSettings;
    this.useClientCertPassword = other.useClientCertPassword;
    this.rootCaCertPath = other.rootCaCertPath;
    // Only the bytes are shared; the cached file path is not copied, so the copy writes its own
    // temp file on first use.
    this.certificateData = other.certificateData;
    // Goes through the setter, so a null preference on the source becomes
    // CertificatePreference.DEFAULT here.
    this.setCertPreference(other.getCertPreference());

    this.allowInvalidHostnames = other.allowInvalidHostnames;
    this.connectTimeout = other.connectTimeout;
    this.idleTimeout = other.idleTimeout;
    this.socketTimeout = other.socketTimeout;
    this.serverSelectionTimeout = other.serverSelectionTimeout;
    this.includeAuthDatabase = other.includeAuthDatabase;
    this.includeRoleDatabases = other.includeRoleDatabases;
    this.additionalDatabases = other.additionalDatabases;
    this.appName = other.appName;

    this.kerberosHostnameCanonicalization = other.kerberosHostnameCanonicalization;

    this.readOnly = other.readOnly;

    this.srvServer = other.srvServer;
    this.replicaSetName = other.replicaSetName;

    this.retryWrites = other.retryWrites;

    this.useDefaultToolPaths = other.useDefaultToolPaths;
    this.toolSettings = other.toolSettings;
    this.mongoShell = other.mongoShell;
    this.mongoDump = other.mongoDump;
    this.mongoRestore = other.mongoRestore;

    this.customToolsEnabled = other.customToolsEnabled;
    this.customMongoPath = other.customMongoPath;

    this.connectionType = other.connectionType;
    this.connectionStringFormat = other.connectionStringFormat;
    this.shardedClusterHosts = other.shardedClusterHosts;
    this.standaloneServer = other.standaloneServer;

    this.srvReplicaSetName = other.srvReplicaSetName;
    this.shardedClusterReadPreference = other.shardedClusterReadPreference;
    this.srvReplicaSetReadPreference = other.srvReplicaSetReadPreference;

    this.autoReconnect = other.autoReconnect;

    this.allowTls13 = other.allowTls13;

    this.sslTlsVersion = other.sslTlsVersion;

    return this;
  }

  /**
   * External mechanisms (Kerberos, LDAP, X.509) authenticate against "$external"; the SHA variants
   * use the user database; NONE and anything else give an empty string. For example, SHA256 with
   * userDatabase "admin" returns "admin".
   */
  public String getAuthSource() {
    switch (getAuthenticationMode()) {
      case KERBEROS:
      case LDAP:
      case X509:
        return "$external";
      case SHA1:
      case SHA256:
        return getUserDatabase();
      case NONE:
        return "";
      default:
        return "";
    }
  }

  public String getUserDatabase() {
    return userDatabase;
  }

  public void setUserDatabase(String userDB) {
    this.userDatabase = userDB;
  }

  public boolean getUseSsl() {
    return useSsl;
  }

  public void setUseSsl(boolean useSsl) {
    this.useSsl = useSsl;
  }

  /**
   * Any mode other than NONE counts as authenticated; a null mode throws here.
   */
  public boolean hasAuthentication() {
    return !getAuthenticationMode().equals(AuthMethod.NONE);
  }

  @Override
  public ManagedConnection createClient() throws ConnectionException {
    return MongoConnector.getInstance().connectSimple(this);
  }

  /**
   * Only Kerberos and LDAP count, even though X.509 also uses the "$external" auth source in
   * getAuthSource.
   */
  public boolean isExternalAuth() {
    switch (getAuthenticationMode()) {
      case KERBEROS:
      case LDAP:
        return true;
      default:
        return false;
    }
  }

  /** Kerberos and LDAP connections need a license that allows external authentication. */
  public boolean requiresLicense() {
    return isExternalAuth();
  }

  public int getConnectionLimit() {
    return connectionLimit;
  }

  public void setConnectionLimit(int connectionLimit) {
    this.connectionLimit = connectionLimit;
  }

  public ConnectionType getConnectionType() {
    return connectionType;
  }

  public void setConnectionType(ConnectionType connectionType) {
    this.connectionType = connectionType;
  }

  public ConnectionStringFormat getConnectionStringFormat() {
    return connectionStringFormat;
  }

  public void setConnectionStringFormat(ConnectionStringFormat connectionStringFormat) {
    this.connectionStringFormat = connectionStringFormat;
  }

  public ClusterConnectionMode getClusterConnectionMode() {
    return clusterConnectionMode;
  }

  public void setClusterConnectionMode(ClusterConnectionMode clusterConnectionMode) {
    this.clusterConnectionMode = clusterConnectionMode;
  }

  /**
   * Return the cluster connection mode to use for actual driver connections.
   *
   * If a value has been explicitly set for {@link #clusterConnectionMode} that is returned, otherwise a
   * value is calculated based on the {@link #connectionType}.
   *
   * @return the {@link ClusterConnectionMode} that will be used for the driver connection.
   */
  public ClusterConnectionMode getEffectiveClusterConnectionMode() {
    // Example: with no explicit mode, STANDALONE gives SINGLE and any other type, such as
    // SHARDED_CLUSTER, gives MULTIPLE; an explicit value, such as the SINGLE set by withServer,
    // always wins.
    final ClusterConnectionMode result;
    if (clusterConnectionMode != null) {
      result = clusterConnectionMode;
    } else if (connectionType == ConnectionType.STANDALONE) {
      result = ClusterConnectionMode.SINGLE;
    } else {
      result = ClusterConnectionMode.MULTIPLE;
    }

    return result;
  }

  public String getSrvServer() {
    return srvServer;
  }

  public void setSrvServer(String srvServer) {
    this.srvServer = srvServer;
  }

  public String getReplicaSetName() {
    return replicaSetName;
  }

  public void setReplicaSetName(String replicaSetName) {
    // Null is stored as "", so withServer can pass null to clear the name and getters never return
    // null through this path.
    this.replicaSetName = ObjectUtils.defaultIfNull(replicaSetName, "");
  }

  public String getSrvReplicaSetName() {
    return srvReplicaSetName;
  }

  public void setSrvReplicaSetName(String srvReplicaSetName) {
    this.srvReplicaSetName = srvReplicaSetName;
  }

  public ReadPreferenceMode getReplicaSetReadPreference() {
    return replicaSetReadPreference;
  }

  public void setReplicaSetReadPreference(ReadPreferenceMode readPreference) {
    this.replicaSetReadPreference = readPreference;
  }

  public ReadPreferenceMode getShardedClusterReadPreference() {
    return shardedClusterReadPreference;
  }

  public void setShardedClusterReadPreference(ReadPreferenceMode readPreference) {
    this.shardedClusterReadPreference = readPreference;
  }

  public ReadPreferenceMode getSrvReplicaSetReadPreference() {
    return srvReplicaSetReadPreference;
  }

  public void setSrvReplicaSetReadPreference(ReadPreferenceMode readPreference) {
    this.srvReplicaSetReadPreference = readPreference;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  public AuthMethod getAuthenticationMode() {
    return authenticationMode;
  }

  public void setAuthenticationMode(AuthMethod authMethod) {
    this.authenticationMode = authMethod;
  }

  public String getKerberosServiceName() {
    return kerberosServiceName;
  }

  /**
   * True when the name is empty, or when it is the default "mongodb" with no realm set; a realm or
   * a custom name counts as set.
   */
  public boolean isKerberosServiceNameUnset() {
    // Example: name "mongodb" with realm "" is unset; the same name with realm "CORP" is set; a
    // name of "" is unset whatever the realm.
    return Strings.isNullOrEmpty(kerberosServiceName)
            || (Strings.isNullOrEmpty(kerberosRealm)
                && getDefaultKerberosServiceName().equals(kerberosServiceName));
  }

  public static String getDefaultKerberosServiceName() {
    return "mongodb";
  }
  public void setKerberosServiceName(String serviceName) {
    this.kerberosServiceName = serviceName;
  }

  public String getKerberosRealm() {
    return kerberosRealm;
  }

  public void setKerberosRealm(final String realm) {
    this.kerberosRealm = realm;
  }

  public String getKerberosKdc() {
    return kerberosKdc;
  }

  public void setKerberosKdc(String kdc) {
    this.kerberosKdc = kdc;
  }

  public boolean isKerberosHostnameCanonicalization() {
    return kerberosHostnameCanonicalization;
  }

  public void setKerberosHostnameCanonicalization(boolean kerberosHostnameCanonicalization) {
    this.kerberosHostnameCanonicalization = kerberosHostnameCanonicalization;
  }

  public String getClientCertPath() {
    return clientCertPath;
  }

  public void setClientCertPath(String clientCertPath) {
    this.clientCertPath = clientCertPath;
  }

  public String getRootCaCertPath() {
    return rootCaCertPath;
  }

  public void setRootCaCertPath(String rootCaCertPath) {
    this.rootCaCertPath = rootCaCertPath;
  }

  public boolean isUseClientCertPassword() {
    return useClientCertPassword;
  }

  public void setUseClientCertPassword(boolean useClientCertPassword) {
    this.useClientCertPassword = useClientCertPassword;
  }

  /**
   * Deserialization yields an Object; any result that is not a MongoConnectionInfo is reported as
   * an XStreamException naming the actual class.
   */
  public static MongoConnectionInfo deserialize(String xml) throws XStreamException {
    Object o = t3.utils.Serialization.deserialize(xml);
    if (o instanceof MongoConnectionInfo) {
      return (MongoConnectionInfo)o;
    } else {
      throw new XStreamException("Unexpected data type " + o.getClass());
    }
  }

  /**
   * Wraps the characters in a new SecretChars and hands it to setSslSettings.
   */
  public void setSslPassword(char[] password, boolean zeroSource) {
    this.setSslSettings(new SecretChars(password), zeroSource);
  }

  public void setSslSettings(SecretChars sslSettings, boolean zeroSource) {
    setUseTls(zeroSource);

    this.sslSettings = sslSettings;
  }

  public SecretChars getSslSettings() {
    return sslSettings;
  }

  /**
   * Builds a new sorted, de-duplicated array on each call. For example, stored {"b:2","a:1","b:2"}
   * is returned as {"a:1","b:2"}.
   */
  public String[] getReplicaSetMembers() {
    // use a TreeSet as a quick and easy means to sort, and eliminate the duplicate members.
    TreeSet<String> sortedMembers = new TreeSet<>(Lists.newArrayList(replicaSetMembers));
    return sortedMembers.toArray(new String[0]);
  }

  public void addReplicaSetMember(String member) {
    // Rebuilds the list from text: existing members joined, the new one appended, then parsed
    // again, so duplicates and blanks drop out. For example, {"a:1"} plus " b:2" becomes a:1 and
    // b:2.
    this.replicaSetMembers = parseMembers(joinReplicaSetMembers() + "," + member);
  }

  public String joinReplicaSetMembers() {
    return join(getReplicaSetMembers());
  }

  public static String join(String[] ary) {
    return String.join(",", ary);
  }

  /**
   * Blank input gives an empty array. Otherwise the text is split on commas, each part is trimmed,
   * empty parts are dropped and duplicates are removed through a Set. The order of the result
   * follows the HashSet and is not sorted; for example, " a , ,b,a" gives a and b in no fixed
   * order.
   */
  public static String[] parseMembers(String member_str) {
    if (member_str.trim().isEmpty()) {
      return new String[0];
    }

    Set<String> hostSet = Arrays.stream(member_str.split(","))
          .map(String::trim)
          .filter(e -> !e.isEmpty())
          .collect(Collectors.toSet());

    return hostSet.toArray(new String[hostSet.size()]);
  }

  public boolean isUseDefaultToolPaths() {
    return useDefaultToolPaths;
  }

  public void setUseDefaultToolPaths(boolean useDefaults) {
    this.useDefaultToolPaths = useDefaults;
  }

  public ServerVersion getToolSettings() {
    return toolSettings;
  }

  public void setToolSettings(ServerVersion toolSettings) {
    this.toolSettings = toolSettings;
  }

  /**
   * With default paths the executable comes from the given MongoSettings by name. Otherwise only
   * "mongo", "mongodump" and "mongorestore" map to the stored executables, and any other name
   * gives null.
   */
  private Executable resolveTool(String name, MongoSettings mongoSettings) {
    if (useDefaultToolPaths) {
      return mongoSettings.getTool(name);
    }
    if ("mongo".equals(name)) {
      return mongoShell;
    }
    if ("mongodump".equals(name)) {
      return mongoDump;
    }
    if ("mongorestore".equals(name)) {
      return mongoRestore;
    }
    return null;
  }

  @Deprecated
  public Executable getMongoShell() {
    // The deprecated overloads use the application properties singleton as the MongoSettings
    // source.
    return resolveTool("mongo", AppProperties.getInstance());
  }

  public Executable getMongoShell(MongoSettings mongoSettings) {
    return resolveTool("mongo", mongoSettings);
  }

  public void setMongoShell(Executable shell) {
    this.mongoShell = shell;
  }

  @Deprecated
  public Executable getMongoDump() {
    return getMongoDump(AppProperties.getInstance());
  }

  public Executable getMongoDump(MongoSettings mongoSettings) {
    return resolveTool("mongodump", mongoSettings);
  }

  public void setMongoDump(Executable dump) {
    this.mongoDump = dump;
  }

  @Deprecated
  public Executable getMongoRestore() {
    return getMongoRestore(AppProperties.getInstance());
  }

  public Executable getMongoRestore(MongoSettings mongoSettings) {
    return resolveTool("mongorestore", mongoSettings);
  }

  public void setMongoRestore(Executable restore) {
    this.mongoRestore = restore;
  }

  public boolean isCustomToolsEnabled() {
    // With default tool paths the stored customToolsEnabled is ignored and the application setting
    // is returned instead.
    if (useDefaultToolPaths) {
      return AppProperties.getInstance().isMegaShellLoadResourceFile();
    }
    return customToolsEnabled;
  }

  public void setCustomToolsEnabled(boolean customToolsEnabled) {
    this.customToolsEnabled = customToolsEnabled;
  }

  public String getCustomMongoPath() {
    // Same rule as isCustomToolsEnabled: default tool paths make the application's rc file path
    // win over customMongoPath.
    if (useDefaultToolPaths) {
      return AppProperties.getInstance().getMongoRcFilePath();
    }
    return customMongoPath;
  }

  public void setCustomMongoPath(String customMongoPath) {
    this.customMongoPath = customMongoPath;
  }

  public void addCommandListener(CommandListener commandLogger) {
    commandListeners.add(commandLogger);
  }
  public void removeCommandListener(CommandListener commandLogger) {
    commandListeners.remove(commandLogger);
  }
  /**
   * Read-only view: callers can't add or remove listeners through it, but they do see later
   * changes made through add/removeCommandListener.
   */
  public Set getCommandListeners() {
    return Collections.unmodifiableSet(commandListeners);
  }


  /**
   * Connects asynchronously, waits for the result on a worker thread, and then on the SWT UI
   * thread records the server's replica set name and reports a ConnectResult to the callback. The
   * discovery connection is then disposed on a separate background thread.
   */
  public void discoverReplicaSet(Shell shell, ConnectionManagerModel connectionManagerModel, Consumer callback) {
    ConnectionContext connectionContext = new ConnectionContext(shell);
    connectionContext.setTaskInfo("Discovering Replica Set members", getName());

    // A null future means no task was started; the else branch reports failure to the callback at
    // once.
    ListenableFuture future = connectionManagerModel.connectAsync(this, connectionContext);

    if (future != null) {
      Thread thread = new NamedThread(() -> {
        MongoConnection connection = null;

        try {
          // Cancellation, failure and interruption are only logged at debug level; in each case
          // connection stays null and the callback later receives success false.
          connection = (MongoConnection)future.get();
        } catch (CancellationException | ExecutionException | InterruptedException ex) {
          Logger.debug(ex);
        }

        MongoConnection finalConnection = connection;

        // The replica set name and the callback touch UI-facing state, so they run through
        // Display.asyncExec on the SWT UI thread instead of on this worker.
        Display.getDefault().asyncExec(() -> {
          if (finalConnection != null) {
            // Only a successful connection overwrites the replica set name; on failure the
            // existing name is kept.
            setReplicaSetName(finalConnection.getRequiredReplicaSetName());
          }

          callback.accept(new ConnectResult(this, finalConnection != null, finalConnection));

          // Close the discovery connection, which is no longer needed (and might have been null)
          // Do this in a background thread because we don't need to block the render thread
          new NamedThread(() -> {
            // disposeConnection is called even when the connection is null, so it must accept a
            // null argument.
            connectionManagerModel.disposeConnection(finalConnection);
          }, "Connection Dialog: close discovery connection").start();
        });
      }, "Connection Dialog: show discovery results");
      // The cancel hook is registered before the thread starts; interrupting it makes future.get
      // throw InterruptedException, which then takes the failure path.
      connectionContext.setCancelCallback(thread::interrupt);
      thread.start();
    } else {
      // We were unable to launch an async connection task, so immediately update the UI to reflect this
      callback.accept(new ConnectResult(this, false, null));
    }

  }

  /**
   * Maps known driver failure texts to readable messages, checked in order; the first match wins
   * and later checks only run while errorMessage is still null. A timeout lists the servers of the
   * given client (the one that failed), when it has a recorded description.
   */
  public static String getErrorMessage(Throwable th, MongoConnectionInfo ci, MongoClient client)
  {
    // The pattern checks below run on the messages collected from the whole cause chain, so a
    // match deep in a nested cause still counts.
    final String detailMessage = ExceptionFormatter.collectMessages(th, Throwable::getMessage);
    final String fullExceptionMessage = ExceptionFormatter.getStackTrace(th);
    String errorMessage = null;

    if (errorMessage == null && detailMessage.contains("\"errmsg\" : \"unauthorized")) {
      errorMessage = "Unauthorized access";
    }

    // For X.509 the message also names the user and points at the client certificate as a likely
    // cause; the other modes get a one-line message.
    if (errorMessage == null && (detailMessage.contains("\"errmsg\" : \"auth fail") || detailMessage.contains("\"errmsg\" : \"Authentication failed"))) {
      if (ci.getAuthenticationMode().equals(AuthMethod.X509)) {
        errorMessage =
                String.format(
                        "Authentication failed.  User: \"%s\"\n\nLikely causes:\n\n"
                        + "1. The user name is incorrect (see the one used above).\n2. The client certificate is wrong.",
                        ci.getUserName());
      } else {
        errorMessage = String.format("Authentication failed.  User: \"%s\"", ci.getUserName());
      }
    }

    // The remaining checks each run only while no earlier check has matched.
    if (errorMessage == null && detailMessage.contains("No trusted certificate found")) {
      errorMessage = "SSL Error: Server's identity could not be verified. Its certificate was not signed by a trusted Root CA.";
    }

    if (errorMessage == null && detailMessage.contains("\"errmsg\" : \"Could not find user ")) {
      errorMessage = String.format("Unknown user: \"%s\"", ci.getUserName());
    }

    // Hostname-mismatch text is skipped when SSH is enabled or invalid hostnames are allowed (see
    // allowsAnyHostname); the raw detail message is then shown instead.
    if (errorMessage == null && !ci.allowsAnyHostname()) {
      if ((detailMessage.contains("CertificateException: No name matching")) ||
              (detailMessage.contains("CertificateException: No subject alternative names present"))
      ) {
        errorMessage = "SSL Error: The name on the security certificate is invalid or does not match the given hostname. Likely causes are:\n" +
                "  1. You are using the wrong hostname (e.g. make sure you are not connecting via IP).\n" +
                "  2. An SSL certificate is not configured correctly.\n" +
                "  3. You are the target of a MITM (Man-In-The-Middle) attack.\n" +
                "In order to have this error ignored, please enable \"Allow invalid hostnames\" in the SSL tab.";
      }
    }

    // Both phrases must be present, so that only a driver/server wire-version mismatch maps to the
    // unsupported-version text.
    if (errorMessage == null &&
            detailMessage.contains("reports wire version") && // Make sure this exception is because we're using a really old server
            detailMessage.contains("but this version of the driver requires at least")) {
      errorMessage = "Unsupported MongoDB version: You are trying to connect to a version of MongoDB that's no longer officially supported. Only versions 3.0 and up are supported.";
    }

    // When connecting to a server that does not support SASL
    if (errorMessage == null) {
      // A server without SASL support rejects the saslStart command; this is matched on the nested
      // MongoCommandException's own error message.
      final MongoCommandException nested = ExceptionFormatter.findCause(th, MongoCommandException.class);
      if (nested != null) {
        if (nested.getErrorMessage().contains("no such cmd: saslStart")) {
          errorMessage = "Unsupported MongoDB version: You are trying to connect to a version of MongoDB that's no longer officially supported. Only versions 3.0 and up are supported.";
        }
      }
    }

    if (errorMessage == null) {
      final GSSException nested = ExceptionFormatter.findCause(th, GSSException.class);
      if (nested != null) {
        // A major code of 13 is reported as an authentication failure; any other GSS major code
        // gets the generic GSSAPI prefix.
        if (nested.getMajor() == 13) {
          errorMessage = "Authentication failed: " + nested.getMessage();
        } else {
          errorMessage = String.format("GSSAPI error: %s", nested.getMessage());
        }
      }
    }

    // Unlike the checks above, this runs even when a message was already chosen, and extends that
    // message rather than replacing it.
    final MongoTimeoutException mte = ExceptionFormatter.findCause(th, MongoTimeoutException.class);
    if (mte != null) {
      // The server list comes from the description recorded for the failing client; without one,
      // the message is left unchanged.
      final ClusterDescription clusterDescription = ClusterDescriptionRecorder.of(client);
      // Confirm a cluster description being attached to the exception
      if (clusterDescription != null) {
        final StringBuilder sb = new StringBuilder(
                Strings.isNullOrEmpty(errorMessage) ? "Connection failed." : errorMessage
        );
        sb.append("\n\n");
        clusterDescription.getServerDescriptions().forEach(serverDescription -> {
          sb.append(
                  String.format(
                          "SERVER [%s] (Type: %s) ",
                          serverDescription.getAddress(),
                          serverDescription.getType()
                  )
          );
          // For each server the text holds its address and type, followed by its error's full
          // stack trace if it has one, or otherwise its state.
          final Throwable exception = serverDescription.getException();
          if (exception != null) {
            // Print the entire stack trace
            sb.append(ExceptionFormatter.getStackTrace(exception));
          } else {
            sb.append(serverDescription.getState());
          }
          sb.append("\n\n");
        });
        errorMessage = sb.toString();
      }
    }

    // With a recognized message, output is the message, then a stack trace if th has a cause, then
    // "Details:" with th's own message. Example: no cause, message "x", title "Unauthorized
    // access" gives "Unauthorized access\n\nDetails:\nx". Without a title, the collected detail
    // text leads and no Details block follows.
    StringBuilder detailBuilder = new StringBuilder();
    boolean hasErrorTitle = false;

    if (Strings.isNullOrEmpty(errorMessage)) {
      detailBuilder.append(detailMessage);
    } else {
      hasErrorTitle = true;
      detailBuilder.append(errorMessage.trim());
    }

    detailBuilder.append("\n");

    // Add stack trace
    if (th.getCause() != null) {
      // Printed only for wrapped exceptions; a throwable without a cause gets no stack trace
      // section.
      detailBuilder.append("\nStacktrace:");
      detailBuilder.append(fullExceptionMessage);
      detailBuilder.append("\n");
    }

    if (hasErrorTitle) {
      detailBuilder.append("\nDetails:\n");
      detailBuilder.append(th.getMessage());
    }

    // The final trim drops the trailing newline added after the title or detail text.
    return detailBuilder.toString().trim();
  }

  @Override
  public String toString() {
    // Builds "name (user@servers)". The user part is left out for NONE and any other unlisted
    // mode, and for X.509 the stored user name is converted to a display name first.
    String temp = getName()+" (";
    switch (authenticationMode) {
      case KERBEROS:
      case LDAP:
      case SHA1:
      case SHA256:
        temp += super.getUserName()+"@";
        break;
      case X509:
        temp += t3.utils.tls.ClientCertificateDecryptor.toDisplayName(super.getUserName())+"@";
        break;
    }
    temp += toShortString()+")";
    return temp;
  }

  public String toDetailedString() {
    // Sorts copies of the address lists for stable output; sort(null) uses natural ordering, so
    // the elements must be Comparable. Secret values are printed as "(not disclosed)".
    final List addresses = new ArrayList<>(getReplicaSetServers());
    addresses.sort(null);
    final List shardHosts = new ArrayList<>(getShardedClusterHosts());
    shardHosts.sort(null);
    return "MongoConnectionInfo{\n" +
           "  id=" + getId() + ",\n" +
           "  name='" + getName() + "',\n" +
           "  connectionStringFormat=" + connectionStringFormat + ",\n" +
           "  connectionType=" + connectionType + ",\n" +
           "  standaloneServer=" + getStandaloneServer() + ",\n" +
           "  replicaSetMembers=" + addresses + ",\n" +
           "  replicaSetName=" + replicaSetName + ",\n" +
           "  replicaSetReadPreference=" + replicaSetReadPreference + ",\n" +
           "  shardedClusterHosts=" + shardHosts + ",\n" +
           "  shardedClusterReadPreference=" + shardedClusterReadPreference + ",\n" +
           "  srvServer=" + srvServer + ",\n" +
           "  srvReplicaSetName=" + srvReplicaSetName + ",\n" +
           "  srvRreplicaSetReadPreference=" + srvReplicaSetReadPreference + ",\n" +
           "  replicaSet=" + replicaSetName + ",\n" +
           "  readPreference=" + replicaSetReadPreference + ",\n" +
           "  userDB='" + userDatabase + "',\n" +
           "  userName='" + super.getUserName() + "',\n" +
           "  userPwd=(not disclosed),\n" +
           "  persistPwd=" + isUseTls() + ",\n" +
           "  lastAccessed=" + getLastConnected() + ",\n" +
           "  useSSH=" + isSshEnabled() + ",\n" +
           "  sshAddress='" + getSshHost() + "',\n" +
           "  sshPort='" + getSshPort() + "',\n" +
           "  sshUserName='" + getSshUser() + "',\n" +
           "  sshPassword=(not disclosed),\n" +
           "  sshAuthMode=" + getSshAuthType() + ",\n" +
           "  useSSL=" + useSsl + ",\n" +
           "  certPreference=" + certificatePreference + ",\n" +
           "  sslTlsVersion=" + sslTlsVersion + ",\n" +
           "  sshPrivateKeyPath='" + getSshPrivateKey() + "',\n" +
           "  sshPrivateKeyPassword=(not disclosed),\n" +
           "  useSshPrivateKeyPassword=" + isSshPassphraseRequired() + ",\n" +
           "  authenticationMode=" + authenticationMode.toString() + ",\n" +
           "  kerberosKDC =" + kerberosKdc + ",\n" +
           "  kerberosRealm=" + kerberosRealm + ",\n" +
           "  kerberosServiceName=" + kerberosServiceName + ",\n" +
           "  kerberosHostnameCanonicalization=" + kerberosHostnameCanonicalization + ",\n" +
           "  clientCertPath=" + clientCertPath + ",\n" +
           "  useClientCertPassword=" + useClientCertPassword + ",\n" +
           "  clientCertPassword=(not disclosed),\n" +
           "  rootCACertPath=" + rootCaCertPath + ",\n" +
           "  proxyType=" + getServerType() + ",\n" +
           "  proxyProtocol=" + getProxyType() + ",\n" +
           "  proxyHost=" + getProxyHost() + ",\n" +
           "  proxyPort=" + getProxyPort() + ",\n" +
           "  readOnly=" + isReadOnly() + ",\n" +
           "  retryWrites=" + isRetryWrites() + "\n" +
           "}";
  }

  @Deprecated
  public String toShortString() {
    // Delegates to describeServers, which toString still relies on through this method.
    return describeServers();
  }

  @Override
  public String describeServers() {
    // DNS seedlist and standalone show "none" when no address is set; a sharded cluster shows a
    // host or a count; a replica set shows its members as the parent describes them.
    if (connectionType == ConnectionType.DNS_SEEDLIST) {
      // An empty or null SRV host shows as "none".
      return StringUtils.isEmpty(srvServer) ? "none" : srvServer;
    }

    if (connectionType == ConnectionType.STANDALONE) {
      return StringUtils.isEmpty(getStandaloneServer().getAddress()) ?  "none" : getStandaloneServer().getAddress();
    }

    if (connectionType == ConnectionType.SHARDED_CLUSTER) {
      return getShardedClusterServers();
    }

    return super.describeServers();
  }

  /**
   * 0 hosts show as "none", 1 host as that host's text, and more as a count; for example, 3 hosts
   * give "3 servers".
   */
  public String getShardedClusterServers() {
    switch (shardedClusterHosts.size()) {
      case 0:
        return "none";
      case 1:
        return shardedClusterHosts.get(0).toString();
      default:
        return shardedClusterHosts.size() + " servers";
    }
  }
  @Override
  public String getSummary() {
    // Tags come first, then the auth part; for example, SSL on, SSH off, SHA256 with user "u" and
    // userDatabase "admin" gives "[SSL] u @ admin". With NONE only the tags remain, and the result
    // may be empty.
    final StringBuilder sb = new StringBuilder();

    if(getUseSsl()){
      sb.append("[SSL] ");
    }

    if (isSshEnabled()) {
      sb.append("[SSH] ");
    }

    switch (authenticationMode) {
      case KERBEROS:
        sb.append("[Kerberos] ");
        sb.append(getUserName());
        break;
      case LDAP:
        sb.append("[LDAP] ");
        sb.append(getUserName());
        break;
      case X509:
        sb.append("[X.509] ");
        sb.append(t3.utils.tls.ClientCertificateDecryptor.toDisplayName(getUserName()));
        break;
      case SHA1:
      case SHA256:
        sb.append(getUserName());
        sb.append(" @ ");
        sb.append(getAuthSource());
        break;
    }


    return sb.toString();
  }

  /**
   * produces a friendlier, briefer string representing the connection.
   * @return the string representing the connection.
   */
  public String describe() {
    String temp = getName()+" (";
    switch (authenticationMode) {
      case KERBEROS:
      case LDAP:
      case SHA1:
      case SHA256:
        temp += super.getUserName()+"@";
        break;
      case X509:
        temp += t3.utils.tls.ClientCertificateDecryptor.toDisplayName(super.getUserName()) +"@";
        break;
    }
    temp += describeServers() + ")";
    return temp;
  }

  public CertificatePreference getCertPreference() {
    return certificatePreference;
  }

  public void setCertPreference(CertificatePreference certificatePreference) {

    // Null is normalized to DEFAULT, so getCertPreference never returns null once this setter has
    // run.
    if(certificatePreference==null) {
      certificatePreference=CertificatePreference.DEFAULT;
    }
    this.certificatePreference = certificatePreference;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public void setSslTlsVersionFromProtocol(String protocol) {
    // Parsing the protocol text is left to SslTlsVersion.fromProtocol.
    sslTlsVersion = SslTlsVersion.fromProtocol(protocol);
  }

  public SslTlsVersion getSslTlsVersion() {
    return sslTlsVersion;
  }

  public int getConnectTimeout() {
    return connectTimeout;
  }

  public void setConnectTimeout(int connectTimeout) {
    this.connectTimeout = connectTimeout;
  }

  public int getIdleTimeout() {
    return idleTimeout;
  }
  public void setIdleTimeout(int idleTimeout) {
    this.idleTimeout = idleTimeout;
  }

  public int getSocketTimeout() {
    return socketTimeout;
  }

  public void setSocketTimeout(int socketTimeout) {
    this.socketTimeout = socketTimeout;
  }

  public static void registerConverters(XStream xstream) {
    // Registers the custom converter and the short alias "CI", so the XML element name CI maps to
    // this class on the given XStream instance.
    xstream.registerConverter(new ConnectionInfoConverter());
    xstream.aliasType("CI", MongoConnectionInfo.class);
  }

  public void setReplicaSetMembers(String[] members) {
    // Stored as given with no copy or de-duplication; getReplicaSetMembers cleans it up on read.
    this.replicaSetMembers = members;
  }

  public void setAllowInvalidHostnames(boolean invalidHostnames) {
    this.allowInvalidHostnames = invalidHostnames;
  }

  public String getAppName() {
    return appName;
  }

  public boolean isRetryWrites() {
    return retryWrites;
  }

  public void setRetryWrites(boolean retryWrites) {
    this.retryWrites = retryWrites;
  }

  public void setAutoReconnect(boolean autoReconnect) {
    this.autoReconnect = autoReconnect;
  }

  public boolean isAutoReconnect() {
    return autoReconnect;
  }

  public boolean isAllowTls13() {
    return allowTls13;
  }

  public void setAllowTls13(boolean allowTls13) {
    this.allowTls13 = allowTls13;
  }

  public MongoConnectionInfo withServer(DBServerDescription newServer) {
    // Uses the private copy constructor directly, so the clone shares arrays, lists and secrets
    // with this object in the same way copyFrom does.
    final MongoConnectionInfo clone = new MongoConnectionInfo(this);
    // A fresh id keeps the clone from being treated as the original connection.
    clone.setId(UUID.randomUUID());
    clone.setServerAddress(newServer);
    // SINGLE pins the driver to this one server, and clearing the replica set name (null becomes
    // "") keeps it from expecting set membership.
    clone.setClusterConnectionMode(ClusterConnectionMode.SINGLE);
    clone.setReplicaSetName(null);
    // The name gets the server address as a prefix; for example, address "db2" and name "Prod"
    // give "db2 - Prod".
    clone.setName(newServer.getAddress() + " - " + clone.getName());

    return clone;
  }

  public void setStandaloneServer(DBServerDescription standaloneServer) {
    this.standaloneServer = standaloneServer;
  }

  public DBServerDescription getStandaloneServer() {
    return standaloneServer;
  }


  public void setShardedClusterHosts(List<DBServerDescription> servers) {
    // remove any nulls that may have snuck into the list, to make sure the size of
    // the list is a useful metric for the size of the cluster - valid (non-null) entries only.
    shardedClusterHosts = Collections.unmodifiableList(
        servers.stream()
            .filter(Objects::nonNull)
            .collect(Collectors.toList())
    );
  }

  public void setShardedClusterHosts(DBServerDescription... servers) {
    // The varargs form goes through the list setter, so nulls are dropped here too; for example,
    // (a, null, b) is stored as [a, b].
    setShardedClusterHosts(Arrays.asList(servers));
  }

  public List<DBServerDescription> getShardedClusterHosts() {
    return shardedClusterHosts;
  }

  public String getCertificateFilePath() throws IOException {
    try {
      // The cached path is reused only while its file still exists; a missing file, or a path
      // cleared by addTrustedCertificate, leads to a new temp file.
      if (this.certificateFilePath == null
          || !Files.exists(Paths.get(this.certificateFilePath))) {
        // With no bytes to write, no file can be produced, and this is reported as an IOException
        // instead of returning a path.
        if (this.certificateData == null || this.certificateData.length == 0) {
          throw new IOException("No certificate byte data specified");
        }

        // The connection id goes into the file prefix, so temp files from different connections
        // can be told apart.
        final File certificateFile = File.createTempFile(
            ".dbtool_" + this.getId(),
            ".crt");
        // The file is only removed when the JVM exits, so every rewrite leaves one more file until
        // then.
        certificateFile.deleteOnExit();

        // Write the certificate data to the temporary file
        FileOutputStream fileOutputStream = new FileOutputStream(certificateFile);
        fileOutputStream.write(this.certificateData);
        fileOutputStream.close();

        // The path is cached so later calls return the same file without writing it again.
        this.certificateFilePath = certificateFile.getAbsolutePath();

        Logger.debug("ConnectionInfo {0} will use certificate file {1}",
            this.getId(), this.certificateFilePath);
      }
    } catch (IllegalArgumentException | SecurityException | FileNotFoundException ex) {
      // Errors from creating or opening the file are wrapped, so callers only handle IOException.
      throw new IOException("Failed to create certificate file", ex);
    }

    return this.certificateFilePath;
  }

  public void setSslContextType(ConnectionProvider sslContextType) {
    this.sslContextType = sslContextType;
  }

  public ConnectionProvider getSslContextType() {
    return this.sslContextType;
  }

  public void setCertificateData(byte[] certificateData) {
    this.certificateData = certificateData;
  }

  /**
   * Appends a trusted certificate (PEM bytes) to the certificate data, so the file written by
   * getCertificateFilePath holds every certificate added.
   */
  public void addTrustedCertificate(byte[] pem) {
    if (this.certificateData == null || this.certificateData.length == 0) {
      // The first certificate is cloned, so later changes to the caller's array do not alter the
      // stored bytes.
      this.certificateData = pem.clone();
    } else {
      // Concatenation example: 10 stored bytes plus a 5-byte PEM give a 15-byte array, with the
      // PEM copied in at offset 10.
      final byte[] joined = Arrays.copyOf(this.certificateData, this.certificateData.length + pem.length);
      System.arraycopy(pem, 0, joined, this.certificateData.length, pem.length);
      this.certificateData = joined;
    }
    // Clearing the cached path makes the next getCertificateFilePath write a new file that
    // contains the combined data.
    this.certificateFilePath = null;
  }

  public int getServerSelectionTimeout() {
    return serverSelectionTimeout;
  }

  public void setServerSelectionTimeout(int serverSelectionTimeout) {
    this.serverSelectionTimeout = serverSelectionTimeout;
  }

  /** The hosts a DNS seedlist resolved to. */
  public void setSrvHosts(List<DBServerDescription> hosts) {
    // The resolved hosts go into the parent's server list, not into srvServer.
    setServers(hosts);
  }

  public boolean isIncludeAuthDatabase() {
    return includeAuthDatabase;
  }

  public void setIncludeAuthDatabase(boolean includeAuthDatabase) {
    this.includeAuthDatabase = includeAuthDatabase;
  }

  public boolean isIncludeRoleDatabases() {
    return includeRoleDatabases;
  }

  public void setIncludeRoleDatabases(boolean includeRoleDatabases) {
    this.includeRoleDatabases = includeRoleDatabases;
  }

  /** Databases listed in addition to those the server reports. */
  public List<String> getAdditionalDatabases() {
    return additionalDatabases;
  }

  public void setAdditionalDatabases(List<String> additionalDatabases) {
    // Null becomes an empty list and any other list is copied, so later changes to the caller's
    // list do not affect this object.
    this.additionalDatabases = additionalDatabases == null ? Collections.emptyList() : new ArrayList<>(additionalDatabases);
  }

  @Override
  public List getAddresses() {
    // DNS seedlist gives the SRV host or an empty list; standalone gives a one-element mutable
    // list; sharded gives the host addresses; any other type falls through to the parent's
    // addresses.
    switch (connectionType) {
      case DNS_SEEDLIST:
        return StringUtils.isEmpty(srvServer) ? Collections.emptyList() : Collections.singletonList(srvServer);
      case STANDALONE:
        final List standaloneList = new ArrayList<>();
        // standaloneServer must be non-null here, otherwise this line throws.
        standaloneList.add(standaloneServer.getAddress());
        return standaloneList;
      case SHARDED_CLUSTER:
        // Filters nulls again, because the field may hold a list that did not go through
        // setShardedClusterHosts, such as the one copied in by copyFrom.
        return shardedClusterHosts.stream()
            .filter(Objects::nonNull)
            .map(DBServerDescription::getAddress)
            .collect(Collectors.toList());
    }

    return super.getAddresses();
  }

  @Override
  public Collection getKeywords() {
    // The parent's collection is extended in place, so it must be modifiable.
    final Collection result = super.getKeywords();

    // Adds the auth source, the SSH user and "host:port" for SSH, so these values can match
    // keyword searches too.
    result.add(getAuthSource());
    result.add(getSshUser());
    result.add(getSshHost() + ":" + getSshPort());

    return result;
  }

  public boolean allowsAnyHostname() {
    // getErrorMessage reads this to decide whether to show the hostname-mismatch explanation.
    return isSshEnabled() || allowInvalidHostnames;
  }

  public boolean anyServerLocal() {
    return getReplicaSetServers().stream().anyMatch(DBServerDescription::isIPv6);
  }

  @Override
  public void applySettings(SslSettingsChange sslSettingsChange,
                            SslSettingsChange sshCredentialsChange) {
    // The SSL secrets are updated from the change first, and then the parent applies its own part.
    this.sslSettings = SslSettingsChange.apply(this.sslSettings, sslSettingsChange, sshCredentialsChange);

    super.applySettings(sslSettingsChange, sshCredentialsChange);
  }

  @Override
  public void resetSettings() {
    // The SSL secret is replaced with an empty SecretChars before the parent resets its own
    // settings.
    this.sslSettings = new SecretChars();

    super.resetSettings();
  }

  public static String getSubordinateStateKey() {
    // Shared key: toStateObject stores under it and the state constructor reads from it, so the
    // two must stay the same.
    return "connectionInfo";
  }

  public ConnectionInfoState toStateObject() {
    final ConnectionInfoState state = new ConnectionInfoState();
    // Stores this object itself, not a copy; the state constructor makes the copy when the state
    // is read back.
    state.put(getSubordinateStateKey(), this);

    return state;
  }

  @Override
  public ConnectionNode copyAll(ConnectionNode node, boolean includeState) {
    // Delegates to copyFrom, which calls super.copyAll itself, so this does not recurse.
    return copyFrom(node, includeState);
  }

  @Override
  public t3.utils.state.State getState() {
    // Builds a new state object on each call, wrapping this instance under the shared key.
    return toStateObject();
  }

}
