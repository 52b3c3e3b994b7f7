package app.utils.connman;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.mongodb.DB;
import com.mongodb.MongoClient;
import com.mongodb.MongoIncompatibleDriverException;
import com.mongodb.MongoInterruptedException;
import com.mongodb.MongoTimeoutException;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoDatabase;
import com.mongodb.connection.ClusterConnectionMode;
import com.mongodb.connection.ClusterDescription;
import com.mongodb.connection.ClusterType;
import com.mongodb.connection.ServerConnectionState;
import com.mongodb.connection.ServerType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;
import t3.utils.access.model.ConnectionUser;
import t3.utils.DocumentConverter;
import t3.utils.concurrent.Releaser;
import t3.utils.connman.model.MongosServerDescription;
import t3.utils.connman.model.ReplicaSetMember;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.connman.mongo.CollectionInfo;
import t3.utils.connman.mongo.CollectionType;
import t3.utils.connman.mongo.DescriptionSource;
import t3.utils.connman.mongo.MongoConnector;
import t3.utils.connman.version.ServerVersion;
import t3.utils.latency.RequestTracker;
import t3.utils.ssh.SshTunnelBuilder;
import t3.utils.connman.mongo.ClusterDescriptionRecorder;

/**
 * Wraps a MongoClient together with cached metadata: database names, per-database listings of
 * collections, system collections, views and GridFS buckets, plus server descriptions and
 * versions. The listings are guarded by stateLock and the server descriptions by this object's
 * monitor. Connections that have run refresh() are kept up to date by one static updater thread.
 */
public class MongoConnection implements ManagedConnection {

  /**
   * Volatile so a value set on one thread is seen by readers on other threads without a lock.
   */
  private volatile String featureCompatibilityVersion;
  private volatile boolean primaryPreferred;

  /////////////////
  // Object state
  private MongoConnectionInfo connectionInfo;
  private MongoClient mongoClient;
  /**
   * Null until setDatabaseNames or copyFrom sets it. The list given is stored, not copied, so
   * addDatabaseName and removeDatabaseName change that same list.
   */
  private List databaseNames = null;
  /**
   * Guards the four listing maps and loadStates. Server descriptions use this object's monitor
   * instead.
   */
  private final Object stateLock = new Object();
  private Map collectionsMap = new LinkedHashMap<>();        // {database_name: {collection_name: [index_name,]}}
  private Map systemCollectionsMap = new LinkedHashMap<>();  // {database_name: {collection_name: [index_name,]}}
  private Map viewsMap = new LinkedHashMap<>();              // {database_name: [ViewDefinition,]}
  private Map gridFsBucketsMap = new LinkedHashMap<>();      // {database_name: [bucket_name,]}
  /**
   * One RequestTracker per database name, created on its first load.
   */
  private final Map loadStates = new HashMap<>();
  private DocumentCache schemaCache;
  private MongoConnector connectionManager;

  /**
   * closed is set only by close(). connected is also cleared there, and isClosed() is true when
   * either says so.
   */
  private boolean closed = false;
  private boolean connected;
  /**
   * Once set it stays set for the life of this object.
   */
  private boolean replSetStatusFailed;

  private ServerVersion serverVersion = null;
  private ServerVersion overrideVersion = null;
  private ConnectionUser credential = null;

  private List serverDescriptions;
  private ClusterType clusterType = ClusterType.UNKNOWN;
  private ClusterConnectionMode connectionMode;
  private Document replSetStatus;
  /**
   * Starts true and is only updated by refresh().
   */
  private boolean writable = true;

  private Runnable changeListener = null;

  private final List<ConnectionClosedListener> closeListeners = new ArrayList<>();

  /**
   * Connections are weak keys, so a connection that is dropped without close() leaves the updater
   * registry once it is collected.
   */
  private static final WeakHashMap updaterRegistry = new WeakHashMap<>();
  /**
   * One daemon thread serves every connection; it is started from the static initializer when the
   * class loads.
   */
  private static final Thread updaterThread = new NamedThread(MongoConnection::updateLoop, "Connection:Server.Updater");
  /**
   * Intervals in milliseconds. 5000 is both the idle interval and the backoff cap.
   */
  private static final int MIN_UPDATE_INTERVAL_MS = 5000;
  private static final int FAST_UPDATE_INTERVAL_MS = 100;
  private static final double BACKOFF_FACTOR = 2d;

  /**
   * Keep a copy of the stack trace from where this object was created to help with debugging when we see leaked
   * objects
   */
  private StackTraceElement[] creationStackTrace;

  static {
    Logger.debug("Connection class loaded, starting updater daemon");
    updaterThread.setDaemon(true);
    updaterThread.start();
  }

  /**
   * Construct a connection without a client or connector.
   */
  public MongoConnection(MongoConnectionInfo connectionInfo) { this(connectionInfo, null, null); }

  public MongoConnection(MongoConnectionInfo connectionInfo, MongoClient client, MongoConnector con) {
    schemaCache = new DocumentCache(this);

    if (connectionInfo == null) {
      Logger.warn("new Connection() with null ConnectionInfo - using one with default constructor");
      connectionInfo = MongoConnectionInfo.createDefault();
    }
    this.connectionInfo = connectionInfo;
    this.mongoClient = client;
    this.connectionManager = con;

    // A new connection counts as connected even without a client, so isClosed() stays false until
    // close() runs.
    this.connected = true;

    // Seeded with the configured servers until refresh() stores the driver's view. The copy keeps
    // later updates off connectionInfo's list.
    this.serverDescriptions = new ArrayList<>(connectionInfo.getServers());

    // Taken from the settings until refresh() reads the mode the driver reports.
    this.connectionMode = connectionInfo.getEffectiveClusterConnectionMode();

    captureStackTrace();
  }

  /**
   * Create a new Connection object sharing the same client, database names, collections and indexes.
   */
  @Override
  protected Object clone() throws CloneNotSupportedException {
    // The collection, view and bucket maps are shared with the clone, not copied, so changes
    // through either connection are seen by both. The schema cache is not shared; the new
    // connection builds its own.
    MongoConnection newConn = new MongoConnection(connectionInfo, mongoClient, connectionManager);
    newConn.connected = connected;
    newConn.databaseNames = databaseNames;
    newConn.credential = credential;
    newConn.serverVersion = serverVersion;
    newConn.collectionsMap = collectionsMap;
    newConn.systemCollectionsMap = systemCollectionsMap;
    newConn.viewsMap = viewsMap;
    newConn.gridFsBucketsMap = gridFsBucketsMap;

    // The server description list is copied, so the clone and the original can be updated on their
    // own.
    newConn.serverDescriptions = new ArrayList(getServerDescriptions());

    // Cluster type, writability, replSetStatus, override version, listeners and the closed flag
    // are not copied, so the clone starts with their defaults.
    return newConn;
  }

  /**
   * Copy metadata (eg: database names, categorized collections, server version...) and the client from another
   * connection.
   */
  public void copyFrom(MongoConnection other) {
    // Unlike clone(), this also shares the schema cache and connection info. Both objects then
    // hold the same maps.
    schemaCache = other.schemaCache;
    connectionInfo = other.connectionInfo;
    mongoClient = other.mongoClient;
    databaseNames = other.databaseNames;
    collectionsMap = other.collectionsMap;
    systemCollectionsMap = other.systemCollectionsMap;
    viewsMap = other.viewsMap;
    gridFsBucketsMap = other.gridFsBucketsMap;
    connected = other.connected;
    serverVersion = other.serverVersion;

    // Credential, cluster type, override version and listeners are left as they were on this
    // object.
    serverDescriptions = new ArrayList<>(other.serverDescriptions);
  }

  @Override
  public boolean isClosed() {
    return !connected || closed;
  }

  private void captureStackTrace() {
    // The exception is only created to read the stack and is never thrown. Its top frame is this
    // method.
    this.creationStackTrace = new Exception().getStackTrace();
  }

  private Optional getCreationStackTrace() {
    return Optional.ofNullable(creationStackTrace);
  }

  /**
   * Background loop that refreshes the server descriptions of all registered connections.
   */
  private static void updateLoop() {
    // Starts at the idle interval; fast polling only begins after a change or an interrupt.
    int time = MIN_UPDATE_INTERVAL_MS;
    while (true) {
      try {
        // An interrupt that arrives while the thread is awake leaves the interrupted flag set;
        // Thread.interrupted() clears it and skips the sleep so the requested update runs at once.
        if (!Thread.interrupted()) {
          Thread.sleep(time);
          // After a change the interval drops to 100 ms and then doubles on every pass up to the
          // 5000 ms cap: 100, 200, 400, 800, 1600, 3200, 5000.
          if (time < MIN_UPDATE_INTERVAL_MS)
            time = Math.min(MIN_UPDATE_INTERVAL_MS, (int) (time * BACKOFF_FACTOR));
        }
        Map map;
        synchronized (updaterRegistry) {
          // With nothing registered the loop goes back to sleep; the interval is left as it is.
          if (updaterRegistry.isEmpty())
            continue;
          // The registry is copied under its lock so updates can run against the copy without
          // holding the lock across network calls; the copy is weak too, so it does not keep
          // connections alive.
          map = new WeakHashMap(updaterRegistry);
        }
        // Entries whose connection has been collected disappear from the weak copy while it is
        // iterated.
        Iterator i = map.entrySet().iterator();
        while (i.hasNext()) {
          Map.Entry e = (Map.Entry) i.next();
          MongoConnection c = (MongoConnection) e.getKey();
          DescriptionSource source = (DescriptionSource) e.getValue();
          // Closed connections are skipped here. close() does not unregister them, so they leave
          // the registry only when collected.
          if (c.isConnected()) {
            try {
              // This block holds c's monitor, so the change listener fired by
              // setServerDescriptions still runs with that monitor held on this thread.
              synchronized (c) {
                // Descriptions are compared as sets of their toString() values, so only a change
                // in what each server reports, not its list order, switches the loop into fast
                // polling.
                Set oldDescs = new HashSet((List) c.getServerDescriptions().stream().map(sd -> sd.toString()).collect(Collectors.toList()));
                // This can make network calls, and they run while c's monitor is held.
                List newDescs = source.getServers();
                Set newDescStrings = new HashSet((List) newDescs.stream().map(sd -> sd.toString()).collect(Collectors.toList()));
                c.setServerDescriptions(newDescs);
                if (!oldDescs.equals(newDescStrings)) {
                  Logger.debug("Server description changes detected");
                  time = FAST_UPDATE_INTERVAL_MS;
                }
              }
            } catch (Throwable t) {
              // A failure for one connection is logged, and the remaining connections are still
              // updated.
              Logger.warn(t, "Error updating server description list for {0}", c);
            }
          }
        }
      } catch (InterruptedException e) {
        Logger.debug("Requested Server description update");
        // An interrupt during sleep switches to fast polling and starts the next pass at once.
        time = FAST_UPDATE_INTERVAL_MS;
      } catch (Throwable t) {
        // Any other error is logged and the loop carries on, so the updater keeps running.
        Logger.error(t);
      }
    }
  }

  /**
   * Asks for an update pass right away. An interrupt during sleep also drops the interval to 100
   * ms. One that arrives while the thread is busy only skips the next sleep.
   */
  public static void interruptUpdater() {
    try {
      updaterThread.interrupt();
    } catch (SecurityException e) {
      Logger.warn(e, "Interrupt failed");
    } catch (Throwable t) {
      Logger.error(t, "Unexpected");
    }
  }

  /**
   * Display labels for driver server types. Types without a case here, such as UNKNOWN, give
   * "Unknown/Other".
   */
  private static String serverTypeName(ServerType t) {
    switch (t) {
    case STANDALONE:
      return "Standalone";
    case REPLICA_SET_PRIMARY:
      return "Primary";
    case REPLICA_SET_SECONDARY:
      return "Secondary";
    case REPLICA_SET_ARBITER:
      return "Arbiter";
    case REPLICA_SET_GHOST:
      return "Ghost";
    case SHARD_ROUTER:
      return "Shard Router";
    }
    return "Unknown/Other";
  }

  /**
   * Only CONNECTED shows as Online; every other state reads "Connecting...".
   */
  static private String connectionStateName(ServerConnectionState state) {
    switch (state) {
    case CONNECTED:
      return "Online";
    }
    return "Connecting...";
  }

  private static ClusterDescription fetchClusterDescription(MongoClient client) {
    ClusterDescription desc;
    try {
      desc = ClusterDescriptionRecorder.of(client);
    } catch (MongoTimeoutException e) {
      // A timeout or driver mismatch still carries the latest cluster description, so refresh can
      // show partial state rather than fail.
      desc = ClusterDescriptionRecorder.of(client);
    } catch (MongoIncompatibleDriverException e) {
      desc = e.getClusterDescription();
    }
    return desc;
  }

  /**
   * Builds one entry per driver server description, choosing the entry type from the cluster type.
   * Also refreshes replSetStatus. Called from refresh() and from the updater thread.
   */
  private List buildServerList(ClusterDescription cluster) {
    List servers = new ArrayList();

    // Collect some information on our own
    MongoDatabase adminDb = getMongoClient().getDatabase("admin");
    // Once replSetGetStatus has failed it is not tried again on this connection, because every
    // refresh would otherwise log the same warning; the replSetStatus from the last success stays
    // in use.
    if (!replSetStatusFailed) {
      try {
        Document cmd = new Document("replSetGetStatus", "1");
        replSetStatus = adminDb.runCommand(cmd);
      } catch (MongoInterruptedException e) {
        // An interrupt is rethrown rather than counted as a failure, so a cancelled refresh does
        // not stop later replSetGetStatus attempts.
        throw e;
      } catch (Exception e) {
        Logger.warn(e, "Failed to execute db.runCommand({replSetGetStatus: 1})");
        replSetStatusFailed = true;
      }
    }

    for (com.mongodb.connection.ServerDescription driverServerDesc : cluster.getServerDescriptions()) {
      ServerAddress address = driverServerDesc.getAddress();

      switch (driverServerDesc.getClusterType()) {
      case REPLICA_SET:
        // A member's address, primary flag, set name and error come from the driver. Only the
        // state text can come from replSetGetStatus.
        ReplicaSetMember member = new ReplicaSetMember(address);

        member.getState().primary = driverServerDesc.isPrimary();
        member.getState().detail = driverServerDesc.getSetName();
        member.getState().error = driverServerDesc.getException();

        // Look up the member state reported by replSetGetStatus
        String rstype = null;
        if (this.replSetStatus != null && this.replSetStatus.get("members") != null) {
          for(Document m : (List<Document>)replSetStatus.get("members")) {
            // Members are matched on the canonical address, so the state string from
            // replSetGetStatus is used only when the member's name equals the driver's canonical
            // form.
            if (m.getString("name").equals(driverServerDesc.getCanonicalAddress())) {
              rstype = m.getString("stateStr");
            }
          }
        }
        // For example "Online [SECONDARY]" when replSetGetStatus reports that state, or
        // "Connecting... [UNKNOWN/OTHER]" when it gives no match and the driver's type is unknown.
        member.getState().message = String.format("%s [%s]",
                connectionStateName(driverServerDesc.getState()),
                rstype != null ? rstype : serverTypeName(driverServerDesc.getType()).toUpperCase());
        servers.add(member);
        break;
      case SHARDED:
        MongosServerDescription mongos = new MongosServerDescription(address);
        servers.add(mongos);
        break;
      // Standalone and unknown clusters both produce a plain DBServerDescription.
      case STANDALONE:
      case UNKNOWN:
        DBServerDescription server = new DBServerDescription(address);
        servers.add(server);
        break;
      // Cluster types with no case here add no entry to the list.
      default:
        break;
      }
    }
    return servers;
  }

  /**
   * Makes blocking calls to the server: one to read the cluster and one for replSetGetStatus.
   * Cluster type and mode are stored last.
   */
  public void refresh() {
    ClusterDescription clusterDescription = fetchClusterDescription(getMongoClient());
    List servers = buildServerList(clusterDescription);
    ClusterType type = clusterDescription.getType();
    ClusterConnectionMode mode = clusterDescription.getConnectionMode();

    // Determine writability directly from cluster description
    this.writable = clusterDescription.hasWritableServer();

    // The updater is registered before the first descriptions are stored; from then on the
    // background thread rebuilds this list from the client every cycle.
    registerUpdater(() -> buildServerList(fetchClusterDescription(getMongoClient())));
    // Storing the list may fire the change listener on the calling thread.
    setServerDescriptions(servers);

    // A null type or mode from the description leaves the previous value in place.
    if (type != null)
      this.clusterType = type;
    if (mode != null)
      this.connectionMode = mode;
  }

  /**
   * Joins the name, a cluster tag and state flags with spaces, for example "prod [replica set:
   * rs0] [read-only]".
   */
  public String describe() {
    List parts = new ArrayList();
    parts.add(connectionInfo.getName());

    switch (clusterType) {
    case REPLICA_SET:
      // The set name reported by the server is preferred over the configured one. An empty or null
      // name leaves just "[replica set]".
      String setName = replSetStatus == null
              ? getConnectionInfo().getReplicaSetName()
              : replSetStatus.getString("set");
      parts.add("[replica set" + (Strings.isNullOrEmpty(setName) ? "" : ": " + setName) + "]");
      break;

    case STANDALONE:
      // Assumes a standalone cluster has at least one server description; an empty list throws
      // here.
      parts.add(serverDescriptions.get(0).toString());
      break;

    case SHARDED:
      parts.add("[sharded cluster]");
      break;

    default:
      parts.add("[unknown]");
      break;
    }

    // Some more details are valuable information
    if (connectionMode == ClusterConnectionMode.SINGLE) {
      parts.add("[direct]");
    }
    if (!writable) {
      parts.add("[read-only]");
    }

    if (!isConnected()) {
      parts.add("[disconnected]");
    }

    return String.join(" ", parts);
  }

  ////////////////////////
  // Connection manager

  public MongoConnectionInfo getConnectionInfo() {
    return connectionInfo;
  }

  /** False while this connection is beyond the license's connection limit. */
  public boolean isUnrestricted() {
    return !ConnectionManager.getInstance().getConnectionTree().isAtLimit(getConnectionInfo());
  }

  public DocumentCache getCache() {
    return this.schemaCache;
  }

  public MongoClient getMongoClient() {
    return this.mongoClient;
  }

  @Deprecated
  public DB getDB(String name) {
    return this.mongoClient.getDB(name);
  }

  public MongoDatabase getDatabase(String name) {
    return this.mongoClient.getDatabase(name);
  }

  /** The saved settings of this connection; same as getConnectionInfo. */
  public MongoConnectionInfo getSettings() {
    return getConnectionInfo();
  }

  /** Same as describe. */
  public String getDisplayName() {
    return describe();
  }

  /** The collection names of the database, waiting for them to load; same as getCollectionsBlocking without views. */
  public List listCollectionNames(String database, boolean includeSystem) {
    return getCollectionsBlocking(database, includeSystem, false);
  }

  public void setDatabaseNames(List names) {
    // Setting new names drops every cached collection, view and bucket listing, so each database
    // is loaded again the next time it is asked for.
    this.databaseNames = names;

    synchronized (stateLock) {
      collectionsMap.clear();
      systemCollectionsMap.clear();
      viewsMap.clear();
      gridFsBucketsMap.clear();
    }
    // The schema cache is cleared outside stateLock.
    schemaCache.clear();
  }

  public List getDatabaseNames() {
    return databaseNames;
  }

  public List listNonEmptyDatabases() {
    List nonEmptyDbs = new ArrayList();
    // Each database not yet loaded is loaded in turn and waited on for up to 10 s; a failure or
    // timeout counts it as empty, so it is left out of the result.
    for (String dbName : (List<String>) databaseNames) {
      // System collections and views are included, so a database holding only views or system
      // collections counts as non-empty.
      ListenableFuture collNamesFuture = getCollectionsFuture(dbName, true, true);
      List collNames;
      try {
        collNames = (List) collNamesFuture.get(10, TimeUnit.SECONDS);
      } catch (ExecutionException | InterruptedException | TimeoutException e) {
        Logger.warn(e);
        collNames = Collections.emptyList();
      }
      if (!collNames.isEmpty()) {
        nonEmptyDbs.add(dbName);
      }
    }
    return nonEmptyDbs;
  }

  public void addDatabaseName(String dbName) {
    // Requires databaseNames to be set to a mutable list first.
    this.databaseNames.add(dbName);
  }

  public void removeDatabaseName(String dbName) {
    // Removes the first equal name and does nothing if the name is absent.
    this.databaseNames.remove(dbName);
  }

  /**
   * Creates the database entry when it is missing, so after this call the database counts as
   * loaded for loadedCollectionNames.
   */
  public void putCollections(String database, String collection, List indexes) {
    if (database == null || collection == null) {
      return;
    }
    if (indexes == null) {
      // A null index list is stored as an empty list, so stored values are never null through this
      // path.
      indexes = new ArrayList();
    }

    synchronized (stateLock) {
      Map collMap = (Map) collectionsMap.computeIfAbsent(database, k -> new LinkedHashMap<>());
      collMap.put(collection, indexes);
    }
  }

  /**
   * Only the normal collection map is touched; system collections stay as they are.
   */
  public void removeCollection(String database, String collection) {
    if (database == null || collection == null)
      return;

    synchronized (stateLock) {
      Map dbMap = (Map) collectionsMap.get(database);
      if (dbMap != null)
        dbMap.remove(collection);
    }
  }

  public void renameCollection(String database, String source, String target) {
    if (database == null || source == null || target == null) {
      return;
    }
    synchronized (stateLock) {
      Map collMap = (Map) collectionsMap.get(database);
      if (collMap != null) {
        // An unknown source name leaves the map untouched, so an existing entry under the target
        // name is not overwritten.
        if (!collMap.containsKey(source)) {
          return;
        }

        List indexes = (List) collMap.remove(source);
        // The collection moves to the end of the LinkedHashMap, so it changes position in the
        // listing.
        collMap.put(target, indexes);
      }
    }
  }

  public void addView(String database, ViewDefinition viewDefinition) {
    if (database == null || viewDefinition == null) {
      return;
    }

    synchronized (stateLock) {
      // Creating the list here makes getViews return a non-null list for this database even if it
      // was never loaded.
      List views = (List) viewsMap.computeIfAbsent(database, k -> new ArrayList<>());

      // View names are unique per database; adding a name that already exists is ignored and the
      // first definition is kept.
      for (ViewDefinition view : (List<ViewDefinition>) views) {
        if (view != null && viewDefinition.name.equals(view.name)) {
          return;
        }
      }
      views.add(viewDefinition);
    }
  }

  public void removeView(String database, String viewName) {
    if (database == null || viewName == null) {
      return;
    }

    synchronized (stateLock) {
      List dbViews = (List) viewsMap.get(database);
      if (dbViews == null) {
        return;
      }
      // Stops at the first match. addView keeps names unique, so there is at most one.
      for (int i = 0; i < dbViews.size(); i++) {
        if (dbViews.get(i) != null && viewName.equals(((ViewDefinition) dbViews.get(i)).name)) {
          dbViews.remove(i);
          return;
        }
      }
    }
  }

  /**
   * Return a list collection names for this database, or null if the database isn't loaded.
   */
  public List getCollections(String database, boolean includeSystem) {
    // Never includes views. Null still means the database is not loaded.
    return loadedCollectionNames(database, includeSystem, false);
  }

  /** The collection names of the database, waiting for it to load when it isn't loaded yet. */
  public List getCollectionNames(String database, boolean includeSystem, boolean includeViews) {
    List names = loadedCollectionNames(database, includeSystem, includeViews);
    return names != null ? names : getCollectionsBlocking(database, includeSystem, includeViews);
  }

  private List loadedCollectionNames(String database, boolean includeSystem, boolean includeViews) {
    List collList = null;
    synchronized (stateLock) {
      Map collMap = (Map) collectionsMap.get(database);
      Map systemCollMap = (Map) systemCollectionsMap.get(database);
      List viewList = (List) viewsMap.get(database);

      // null means the database is not loaded. Once it has been loaded, even empty, the result is
      // a non-null list.
      if (collMap != null) {
        collList = new ArrayList(collMap.keySet());
      }
      if (includeSystem && systemCollMap != null) {
        if (collList == null) {
          collList = new ArrayList();
        }
        collList.addAll(systemCollMap.keySet());
      }
      // System collections come after normal ones and views come last; within each group the map's
      // order is kept.
      if (includeViews && viewList != null) {
        if (collList == null) {
          collList = new ArrayList();
        }
        for (ViewDefinition view : (List<ViewDefinition>)viewList) {
          collList.add(view.name);
        }
      }
    }
    return collList;
  }

  /** Return the collection names synchronously, or load the database asynchronously if it isn't available yet */
  public List getCollectionsAsync(String database, boolean includeSystem, Consumer callback) {
    return getCollectionsAsyncWithFlag(database, includeSystem, callback, false);
  }

  /** Return the collection names synchronously, or load the database asynchronously if it isn't available yet */
  public List getCollectionsAsyncWithFlag(String database, boolean includeSystem, Consumer callback, boolean flag) {

    List collections = getCollections(database, includeSystem);

    // Null starts a load and is still returned; the callback fires with null on success or with
    // the error on failure.
    if (null == collections) {
      // Perform a load here, but return null.
      // Hopefully a callback will help the caller get its colls later.
      if (flag) {
        // With the flag set the load skips the request tracker; see loadDatabaseAsync.
        loadDatabaseAsync(database, callback);
      } else {
        loadDatabase(database, callback);
      }
    }

    return collections;
  }

  /**
   * Returns a future that completes with the list of collections in this database.
   */
  public ListenableFuture getCollectionsFuture(String database, boolean includeSystem, boolean includeViews) {
    // Names already loaded complete the future at once, without a server call.
    List existingCollections = loadedCollectionNames(database, includeSystem, includeViews);
    if (existingCollections != null) {
      return Futures.immediateFuture(existingCollections);
    } else {
      SettableFuture newFuture = SettableFuture.create();
      // A superseded load completes this future with the names stored by the newer load.
      loadDatabase(database, err -> {
        if (err != null) {
          newFuture.setException((Throwable) err);
        } else {
          List collections = getCollectionNames(database, includeSystem, includeViews);
          newFuture.set(collections);
        }
      });
      return newFuture;
    }
  }

  public ListenableFuture getCollectionsFutureSimple(String database, boolean includeSystem) {
    return getCollectionsFuture(database, includeSystem, false);
  }

  /** Get views for the given database */
  public List getViews(String database) {
    synchronized (stateLock) {
      List viewList = (List<ViewDefinition>) viewsMap.get(database);
      if (viewList != null) {
        // Returns a copy, so callers cannot change the cached list.
        return new ArrayList(viewList);
      }
      return null;
    }
  }

  /** Get views for the given database. Asynchronously loading the database to present later on, if none present */
  public List getViewsAsync(String database, Consumer callback) {
    List viewList = getViews(database);
    if (null == viewList) {
      // Perform a load here, but return null.
      // Hopefully a callback will help the caller get its colls later.
      loadDatabase(database, callback);
    }

    return viewList;
  }

  /**
   * Returns the cached definition itself, not a copy.
   */
  public ViewDefinition findView(String database, String viewName) {
    if (viewName == null) {
      return null;
    }

    synchronized (stateLock) {
      List<ViewDefinition> views = (List<ViewDefinition>) viewsMap.get(database);
      if (views == null) {
        return null;
      }
      for (ViewDefinition view : views) {
        if (viewName.equals(view.name)) {
          return view;
        }
      }
    }
    return null;
  }

  /** Return the collections synchronously, only if they're available */
  public List getSystemCollections(String database) {
    // Null means the database is not loaded. A loaded database with no system collections gives an
    // empty list.
    ArrayList collList = null;
    synchronized (stateLock) {
      Map collMap = (Map) systemCollectionsMap.get(database);
      if (collMap != null) {
        collList = new ArrayList(collMap.keySet());
      }
    }
    return collList;
  }

  /** Return the system collection names synchronously, or load the database asynchronously if it isn't available yet */
  public List getSystemCollectionsAsync(String database, Consumer callback) {
    return getSystemCollectionsAsyncWithFlag(database, callback, false);
  }

  /** Return the system collection names synchronously, or load the database asynchronously if it isn't available yet */
  public List getSystemCollectionsAsyncWithFlag(String database, Consumer callback, boolean flag) {

    List collections = getSystemCollections(database);

    if (collections == null) {
      // Perform a load here, but return null.
      // Hopefully a callback will help the caller get its colls later.
      if (flag) {
        loadDatabaseAsync(database, callback);
      } else {
        loadDatabase(database, callback);
      }
    }

    return collections;
  }

  /** Add GridFS bucket for database. Also pre-adds virtual collections */
  public void addGridFsBucket(String database, String bucketName) {
    if (database == null || bucketName == null) {
      return;
    }

    synchronized (stateLock) {
      List gfsList = (List) gridFsBucketsMap.computeIfAbsent(database, k -> new ArrayList<>());

      // Bucket names are unique per database; adding one again also skips recreating its .files
      // and .chunks entries.
      if (gfsList.contains(bucketName)) {
        return;
      }

      // The bucket is recorded before its .files and .chunks entries are added. Both happen under
      // the same lock, so readers see either all three or none.
      gfsList.add(bucketName);

      Map collMap = (Map) collectionsMap.computeIfAbsent(database, k -> new LinkedHashMap<>());
      // Add "empty" collections for .file / .chunk
      collMap.put(bucketName + ".files", new ArrayList());
      collMap.put(bucketName + ".chunks", new ArrayList());
    }
  }

  /** Remove GridFS bucket from database. Also removes virtual collections */
  public void removeGridFsBucket(String database, String bucketName) {
    if (database == null || bucketName == null) {
      return;
    }

    synchronized (stateLock) {
      List gfsList = (List) gridFsBucketsMap.get(database);
      if (gfsList == null) {
        return;
      }

      // If in the normal list, then remove
      if (!gfsList.contains(bucketName)) {
        return;
      }

      // The bucket is only dropped from the bucket list after the membership check, so an unknown
      // name changes nothing.
      gfsList.remove(bucketName);

      // Remove "file" & "chunk" collections
      Map collMap = (Map) collectionsMap.get(database);
      String filesKey = bucketName + ".files";
      // Assumes the database has a collection map; a bucket list that exists without one throws
      // here.
      collMap.entrySet().removeIf(e -> ((String) ((Map.Entry) e).getKey()).equals(filesKey));
      String chunksKey = bucketName + ".chunks";
      collMap.entrySet().removeIf(e -> ((String) ((Map.Entry) e).getKey()).equals(chunksKey));
    }
  }

  /** Return the gridfs buckets synchronously, only if they're available */
  public List getGridFsBuckets(String database) {
    synchronized (stateLock) {
      List gfsList = (List) gridFsBucketsMap.get(database);
      if (gfsList != null) {
        // Returns a copy, so callers cannot change the cached list.
        return new ArrayList(gfsList);
      }
      return null;
    }
  }

  /** Return the gridfs bucket names for that db if present, otherwise start loading the database and return null. */
  public List getGridFsBucketsAsync(String database, Consumer callback) {
    // Reads the map outside stateLock, unlike getGridFsBuckets.
    List gfsList = (List) gridFsBucketsMap.get(database);
    if (null == gfsList) {
      // Perform a load here, but return null, since results will be asynchronous
      loadDatabase(database, callback);
    }

    return gfsList;
  }

  /**
   * Requests the collection info for a particular database on this connection, waiting for the load if necessary.
   * Note that it can return an empty list!
   */
  public List getCollectionsBlocking(String database, boolean includeSystem, boolean includeViews) {
    // The flag's monitor is held from before the load starts until wait(), so a callback on
    // another thread cannot notify before this thread waits. A callback on this same thread
    // re-enters the monitor and clears the flag, so the loop is skipped.
    AtomicBoolean waitFlag = new AtomicBoolean(true);
    ArrayList collections = new ArrayList();

    synchronized (waitFlag) {
      // When the load succeeds, or this request has been superseded by a newer one, the names are
      // reread with includeViews. When it fails the wait ends with an empty list.
      List result = getCollectionsAsync(database, includeSystem, err -> {
        synchronized (waitFlag) {
          if (err == null) {
            collections.addAll(getCollectionNames(database, includeSystem, includeViews));
          }
          waitFlag.set(false);
          waitFlag.notify();
        }
      });
      if (result == null) {
        while (waitFlag.get()) {
          try {
            // An interrupt does not end the wait; the loop waits again until the callback clears
            // the flag.
            waitFlag.wait();
          } catch (InterruptedException ignore) {
          }
        }
        return collections;
      } else {
        // On a cache hit this list comes from getCollectionsAsync, which never includes views
        // whatever includeViews says.
        return result;
      }
    }
  }

  /**
   * Asynchronously sets up a load of collection names and index information for a database.
   */
  public void loadDatabase(String dbname, Consumer callback) {
    loadDatabaseWithCallback(dbname, callback, null);
  }

  /**
   * Asychronously loads info for the database and executes releaser when finished
   */
  public void loadDatabaseWithCallback(String dbname, Consumer callback, Releaser releaser) {
    RequestTracker requestTracker;
    long requestId;
    synchronized (stateLock) {
      // Each database has one tracker. Every load gets a new request id, and only the newest
      // completing request may store its result, so a slow stale load cannot overwrite a newer
      // one.
      requestTracker = (RequestTracker) loadStates.computeIfAbsent(dbname, key -> new RequestTracker());
      requestId = requestTracker.startRequest();
    }
    // Drop cached data for the database on start
    this.schemaCache.invalidate(dbname);
    connectionManager.listCollectionsAsync(this, dbname, colls -> {
      try {
        synchronized (stateLock) {
          // Results are stored only if this request is still the newest one to complete.
          if (requestTracker.succeed(requestId, colls)) {
            storeDatabase(dbname, colls);
          }
        }
      } catch (Exception e) {
        Logger.error(e);
      } finally {
        // The releaser runs once whatever the outcome, even when the result is stale or storing
        // throws.
        if (releaser != null) {
          releaser.release();
        }
      }
      // The callback runs outside stateLock, also when a newer result was stored instead of this one.
      if (callback != null) {
        callback.accept(null);
      }
      return null;
    }, err -> {
      boolean errorSet = false;
      try {
        synchronized (stateLock) {
          // Empty listings are stored only when this request is still the newest. An older failure
          // then cannot wipe a newer success, and the database counts as loaded instead of being
          // fetched again on every lookup.
          if (requestTracker.fail(requestId, err)) {
            // Database failed to respond, store empty lists of collections
            collectionsMap.put(dbname, new LinkedHashMap<>());
            systemCollectionsMap.put(dbname, new LinkedHashMap<>());
            viewsMap.put(dbname, new LinkedList<>());
            gridFsBucketsMap.put(dbname, new LinkedList<>());
            errorSet = true;
          }
        }
      } finally {
        if (releaser != null)
          releaser.release();
      }
      if (callback != null) {
        // A stale failure that stored nothing reports null, the same as a success.
        callback.accept(errorSet ? err : null);
      }
    });
  }

  /**
   * Callers must hold stateLock. The maps for the database are replaced as a whole, and index
   * lists are cleared to null until loadIndexNames fills them.
   */
  private void storeDatabase(String dbname, List colls) {

    // Split out system collections
    Map collectionsMap = new TreeMap();
    Map systemCollectionsMap = new TreeMap();
    List viewsList = new ArrayList();
    Map gridfsCollections = new HashMap();
    List gridfsBuckets = new ArrayList();

    for (CollectionInfo coll : (List<CollectionInfo>) colls) {
      if (coll.type == CollectionType.VIEW) {
        ViewDefinition view = new ViewDefinition();
        view.name = coll.name;

        // Assumes every view has a string viewOn option; without it this throws.
        String viewOn = coll.options.getString("viewOn").getValue();
        BsonValue pipeline = coll.options.get("pipeline");
        BsonValue collation = coll.options.get("collation");

        if (collation != null) {
          // The collation is turned into a Document by a JSON round trip.
          view.options.put("collation", Document.parse(collation.asDocument().toJson()));
        }

        if (viewOn != null) {
          view.viewOn = viewOn;
        }

        if (pipeline instanceof BsonArray) {
          view.pipeline = convertViewPipeline((BsonArray) pipeline);
        }

        viewsList.add(view);
      } else {
        if (isSystemCollection(dbname, coll.name)) {
          // System collections never count toward GridFS buckets.
          systemCollectionsMap.put(coll.name, null);
        } else {
          collectionsMap.put(coll.name, null);

          // Keep track of .files / .chunks pairs that form gridfs buckets
          String prefix = stripGridFsSuffix(coll.name);
          // One occurrence marks a prefix 1, and any later one marks it 2. A bucket is counted
          // only for a 2, so "fs.files" and "fs.chunks" give bucket "fs".
          if (prefix != null) {
            if (gridfsCollections.get(prefix) == null) {
              gridfsCollections.put(prefix, 1);
            } else {
              gridfsCollections.put(prefix, 2);
            }
          }
        }
      }
    }

    // Bucket names come out of a HashMap in no fixed order and are sorted below.
    for (String prefix : (Set<String>) gridfsCollections.keySet()) {
      if (((Integer) gridfsCollections.get(prefix)) == 2) {
        gridfsBuckets.add(prefix);
      }
    }

    // this. is needed here because the locals above shadow the fields of the same names.
    this.collectionsMap.put(dbname, collectionsMap);
    this.systemCollectionsMap.put(dbname, systemCollectionsMap);
    // Views and buckets are sorted; collection names are kept in order by the TreeMaps.
    Collections.sort(viewsList);
    this.viewsMap.put(dbname, viewsList);
    Collections.sort(gridfsBuckets);
    this.gridFsBucketsMap.put(dbname, gridfsBuckets);
  }

  private List convertViewPipeline(BsonArray bsonArray) {
    // Pipeline stages that are not documents are dropped.
    List docs = new ArrayList();
    Codec<Document> codec = new DocumentCodec();

    DecoderContext decoderContext = DecoderContext.builder().build();

    for (BsonValue val : bsonArray) {
      if (val instanceof BsonDocument) {
        docs.add(DocumentConverter.toDocument((BsonDocument) val));
      }
    }
    return docs;
  }

  /** Asynchronously loads info for the database
   *  NOTE consumer does not ever receive a normal result */
  public void loadDatabaseAsync(String dbname, Consumer callback) {
    // This path does not use the request tracker, so its result can overwrite that of a newer
    // loadDatabase.
    CompletableFuture.supplyAsync(() -> {
      // Synchronously connect to MongoDB and load all the collections
      // and indexes for the database.

      return connectionManager.listCollections(this, dbname);
    }).thenAccept(result -> {
      // Then Synchronously load up the collection / index results from that operation that just happened.
      final List collections = result;
      // storeDatabase needs stateLock, which is taken here on the thread running the future.
      // Without a given executor that is the common pool.
      synchronized (stateLock) {
        storeDatabase(dbname, collections);
      }
    }).handle((res, ex) -> {
      // Then call the consumer with the exception, if any.
      callback.accept(ex);
      // callback has just been given ex: null on success, or a CompletionException wrapping the
      // cause on failure. It is called unconditionally, so it must not be null.
      return res;
    });
  }

  /**
   * Like getCollections above, but return the indexes with the collection name.
   * Return null if database not found in this wrapper.
   *
   * @param useSystem Use the system indexes instead of the normal ones if true
   */
  public List getIndexNames(String dbname, String collName, boolean useSystem) {
    // Use system indexes or normal ones
    Map notSystem = useSystem ? systemCollectionsMap : collectionsMap;

    synchronized (stateLock) {
      Map collections = (Map) notSystem.get(dbname);
      if (collections == null) {
        return null;
      }
      List indexNames = (List) collections.get(collName);
      // A loaded collection whose indexes have not been read has null here, which callers see the
      // same as an unloaded database.
      if (indexNames != null) {
        return indexNames;
      }
    }
    return null;
  }

  /**
   * Like getCollections above, but return the indexes with the collection name.
   * Return null if database not found in this wrapper.
   *
   * @param useSystem Use the system indexes instead of the normal ones if true
   */
  public List getIndexNamesAsync(String dbname, String collName, boolean useSystem, Consumer callback) {
    // A null here only triggers an index load. If the database itself is not loaded, the callback
    // never runs.
    List indexNames = getIndexNames(dbname, collName, useSystem);

    if (indexNames != null) {
      return indexNames;
    }

    // We had no database collections results, so we work at an async load connecting to the database.
    // We will call back upon completion / result.
    loadIndexNames(dbname, collName, useSystem, callback);

    // Return null for now. The callback is the hint to go back and get the real result.
    return null;
  }

  /**
   * Asynchronously load up a database indexes only for a collection
   *
   * @param useSystem       Reload the system indexes instead of the normal ones if true
   * @param postLoadRunnable after the result is stored, this is optional to call back
   */
  public void loadIndexNames(final String dbname, final String collName, final boolean useSystem, final Consumer postLoadRunnable) {
    // Cached stats for this one collection are dropped before its indexes are read.
    this.schemaCache.invalidateStats(dbname, collName);
    connectionManager.listIndexNamesAsync(this, dbname, collName, indexes -> {
      synchronized (stateLock) {
        Map collections = null;
        if (useSystem) {
          collections = (Map) systemCollectionsMap.get(dbname);
        } else {
          collections = (Map) collectionsMap.get(dbname);
        }

        // The database must already be loaded; index results for a database that is not are
        // dropped and the callback is not run.
        if (collections == null) {
          Logger.debug("Couldn't find database to update indexes for: " + dbname + "." + collName);
          return null;
        }

        // Replace the indexes of the collection we just loaded.
        // Note it could be empty.
        collections.put(collName, indexes);
      }

      if (postLoadRunnable != null) {
        postLoadRunnable.accept(null);
      }
      Logger.debug("Finished reading index names for " + dbname + "." + collName + " (system:" + useSystem + ")");
      return null;
    }, err -> {
      synchronized (stateLock) {
        Map collections = null;
        if (useSystem) {
          collections = (Map) systemCollectionsMap.get(dbname);
        } else {
          collections = (Map) collectionsMap.get(dbname);
        }

        if (collections != null) {
          // On failure a loaded collection gets an empty index list, so it is not fetched again on
          // every lookup.
          collections.put(collName, new ArrayList());
        }
      }
      if (postLoadRunnable != null) {
        postLoadRunnable.accept(err);
      }
      Logger.debug("Finished reading index names for " + dbname + "." + collName + " (system:" + useSystem + ")");
    });
  }

  /**
   * Close the connection through the connection manager and notify close listeners.
   */
  @Override
  public void close() {
    // Closing is idempotent: the tunnel, manager and listeners are handled only on the first call.
    if (closed) {
      return;
    }
    // closed is set before any cleanup, so a close() reached again from a listener or the
    // finalizer returns at once.
    closed = true;
    Logger.debug("Closing connection...");
    this.connected = false;

    // The SSH tunnel is dropped before the manager closes the client.
    SshTunnelBuilder.invalidate(getConnectionInfo());
    connectionManager.closeConnection(this);

    // Fire close listeners
    for (ConnectionClosedListener listener : new ArrayList<>(closeListeners)) {
      try {
        listener.onConnectionClosed(this);
      } catch (Exception e) {
        Logger.error(e);
      }
    }
  }

  /**
   * Register a listener that will be notified when the connection is closed.
   */
  public void addCloseListener(ConnectionClosedListener listener) {
    closeListeners.add(listener);
  }

  /**
   * Remove a previously registered close listener.
   */
  public void removeCloseListener(ConnectionClosedListener listener) {
    closeListeners.remove(listener);
  }

  public boolean isConnected() {
    return connected;
  }

  ////////////////////////
  // Cached server information, don't create new connections to the database on every call to these!

  public ServerVersion getServerVersion() {
    return serverVersion;
  }

  public String getServerVersionString() {
    // Requires a server version; before setServerVersion this throws.
    return serverVersion.toFullString();
  }

  public boolean isVersionOrLater(ServerVersion version) {
    ServerVersion mongoVersion34 = ServerVersion.of(3, 4);

    // Only logs a warning for version 3.4 or later. The comparison still uses the real server
    // version and ignores any override.
    if (version.isAtLeast(mongoVersion34)) {
      String msg = "consider using isEffectiveVersionOrLater for comparing version against " + mongoVersion34.toMajorMinorString() + " or above";
      Logger.warn(msg);
    }

    return this.serverVersion.isAtLeast(version);
  }

  public void setServerVersion(String versionString) {
    this.serverVersion = ServerVersion.parse(versionString);
  }

  public boolean hasServerVersion() {
    return this.serverVersion != null;
  }

  ////////////////////////
  // Compatibility server version override IF/WHEN available

  private ServerVersion getOverrideVersion() {
    return this.overrideVersion;
  }

  public void setOverrideVersion(String versionString) {
    this.overrideVersion = ServerVersion.parse(versionString);
  }

  private boolean hasOverrideVersion() {
    return this.overrideVersion != null;
  }

  /** Returns either the normal server version -- or the override version if it exists */
  public ServerVersion getEffectiveVersion() {
    if (hasOverrideVersion())
      return getOverrideVersion();
    else
      return getServerVersion();
  }

  /** Uses _effective_ version (eg: the emulated server version) instead of the server version */
  public boolean isEffectiveVersionOrLater(ServerVersion version) {
    // Throws if neither an override nor a server version is set.
    return getEffectiveVersion().isAtLeast(version);
  }

  /////////////////////
  // Credentials being used for this connection

  public ConnectionUser getCredential() {
    return credential;
  }

  public void setCredential(ConnectionUser credential) {
    this.credential = credential;
  }

  /**
   * Returns true if passed Connection is the same as `this`
   */
  public boolean isSameConnection(MongoConnection conn) {
    // Compares the saved settings only, so two wrappers built from equal settings count as the
    // same connection.
    if (conn == null) {
      return false;
    }

    if (this.connectionInfo == null) {
      return false;
    }

    return this.connectionInfo.equals(conn.connectionInfo);
  }

  public MongoConnector getConnectionManager() {
    return connectionManager;
  }

  public ColorPreferenceStore getDeploymentInfo() {
    return this.connectionInfo.getColorStore();
  }

  public UUID getConnectionId() {
    return this.connectionInfo.getId();
  }

  private void registerUpdater(DescriptionSource updater) {
    synchronized (updaterRegistry) {
      // Passing null takes this connection out of background updates.
      if (updater == null)
        updaterRegistry.remove(this);
      else
        updaterRegistry.put(this, updater);
    }
  }

  public UUID getServerId() {
    if (connectionInfo == null)
      return null;
    return connectionInfo.getId();
  }

  public void setChangeListener(Runnable runnable) {
    changeListener = runnable;
  }

  /**
   * Returns the list of all server descriptions that this client knows about
   */
  public List getServerDescriptions() {
    // Returns the stored list itself. Updates replace the reference, so a list already returned
    // keeps its old contents.
    synchronized (this) {
      return serverDescriptions;
    }
  }

  /**
   * Returns a sorted copy of all server descriptions that this client knows about
   */
  public List getSortedServerDescriptions() {
    synchronized (this) {
      List sortedDescriptions = new ArrayList(serverDescriptions);
      // Uses natural order, so every description must be comparable.
      Collections.sort(sortedDescriptions, Comparator.naturalOrder());
      return sortedDescriptions;
    }
  }

  /**
   * Sets the current list of serverDescriptions for this connection
   */
  public void setServerDescriptions(List descs) {
    boolean changed;
    synchronized (this) {
      // Order is ignored here, so a reordered list of the same servers does not notify the change
      // listener.
      changed = !new HashSet(this.serverDescriptions).equals(new HashSet(descs));
      this.serverDescriptions = descs;
    }
    // The listener runs outside the lock and on the caller's thread, often the updater thread.
    if (changed && changeListener != null)
      changeListener.run();
  }

  /**
   * Returns the replica set name required by the MongoClient options
   */
  String getRequiredReplicaSetName() {
    if (mongoClient == null) {
      return null;
    }
    // The name comes from the client's options, not from what the server reports.
    return mongoClient.getMongoClientOptions().getRequiredReplicaSetName();
  }

  public List getReplicaSetMembers() {
    return (List) getServerDescriptions().stream()
            .filter(d -> d instanceof ReplicaSetMember)
            .map(d -> (ReplicaSetMember) d)
            .collect(Collectors.toList());
  }

  public DBServerDescription getPrimaryOrFirstServer() {
    // Locks on the list object, not on this, so a swap in setServerDescriptions can change
    // serverDescriptions during the loop. An empty list throws.
    synchronized (serverDescriptions) {
      for (DBServerDescription desc : (List<DBServerDescription>) serverDescriptions) {
        if (desc instanceof ReplicaSetMember && ((ReplicaSetMember) desc).getState().isPrimary())
          return desc;
      }
      return (DBServerDescription) serverDescriptions.get(0);
    }
  }

  @Deprecated
  private boolean flagged = false;

  /** The feature compatibility version the server reported, null when unknown. */
  public void setFeatureCompatibilityVersion(String featureCompatibilityVersion) {
    this.featureCompatibilityVersion = featureCompatibilityVersion;
  }

  public String getFeatureCompatibilityVersion() {
    return featureCompatibilityVersion;
  }

  /** Marks that this connection reads database lists from secondaries when no primary answers. */
  public void setPrimaryPreferred() {
    // Once set, this is never cleared on this object.
    this.primaryPreferred = true;
  }

  public boolean isPrimaryPreferred() {
    return primaryPreferred;
  }

  public boolean isFlagged() {
    return flagged;
  }

  /**
   * One-way: nothing here clears the flag.
   */
  public void setFlagged() {
    this.flagged = true;
  }

  /**
   * Return a string description of this object, including connection info, open status, and some details.
   */
  @Override
  public String toString() {
    // A connection without a client shows "<deferred>" in place of the client.
    return "Connection{" + "connectionInfo=" + connectionInfo
            + ", client=" + (mongoClient == null ? "<deferred>" : mongoClient.toString())
            + ", databaseNames=" + databaseNames
            + ", collectionsMap=" + collectionsMap
            + ", viewsMap=" + viewsMap
            + ", systemCollectionsMap=" + systemCollectionsMap
            + ", gridfsBucketsMap=" + gridFsBucketsMap
            + ", isConnected=" + connected
            + '}';
  }

  /**
   * If a connection is leaked and never closed, print a warning with its creation stack trace and close it.
   */
  @Override
  protected void finalize() throws Throwable {
    if (closed) {
      return;
    }

    try {
      // The stack trace is captured in the constructor and printed here, so a leaked connection
      // can be traced back to where it was created.
      StackTraceElement[] traceElements = (StackTraceElement[]) getCreationStackTrace().orElse(new StackTraceElement[0]);

      StringBuilder sb = new StringBuilder();

      for (StackTraceElement frame : traceElements) {
        sb.append(frame.toString())
                .append("\n")
                .append("\t\t");
      }

      Logger.warn("Connection was closed in a finalizer which means somewhere you forgot to properly managed it!"
              + " The connect() stack trace was: \n" + sb.toString());
      this.close();
    } catch (Throwable t) {
    } finally {
      // super.finalize() runs even when logging or close() throws. Any error is swallowed, which
      // matches the JVM ignoring exceptions from finalizers.
      super.finalize();
    }
  }

  ///////////////////////////////////
  // Static collections helpers
  public static String stripGridFsSuffix(String collection) {
    // For "photos.files" this returns "photos". Names ending in neither suffix give null.
    int le = ".files".length();
    int lc = ".chunks".length();

    // A null collection name throws here.
    if (collection.endsWith(".files")) {
      return collection.substring(0, collection.length() - le);
    } else if (collection.endsWith(".chunks")) {
      return collection.substring(0, collection.length() - lc);
    }
    return null;
  }

  /**
   * Returns true if the collection is a system level collection.
   * ex. system.users, system.indexes
   *
   * @param database   Database enclosing the collection
   * @param collection Collection name
   */
  public static boolean isSystemCollection(String database, String collection) {
    // Checks names that are system collections only in admin, then the one only in config, then
    // names that count in every database.
    if (database == null || collection == null) {
      return false;
    }

    // db specific system collections
    if (database.equals("admin")) {
      switch (collection) {
      case "system.roles":
      case "system.users":
      case "system.version":
      case "system.keys":
        return true;
      }
    }

    if (database.equals("config")) {
      if (collection.equals("system.sessions")) {
        return true;
      }
    }

    // These names are system collections in every database.
    switch (collection) {
    case "system.namespaces":
    case "system.indexes":
    case "system.profile":
    case "system.js":
    case "system.views":
      return true;
    }
    return false;
  }

  /////////////////////////////////
  // Convenience checks
  public boolean isReplicaSet() {
    // clusterType is UNKNOWN until refresh() runs, so this and isSharded() are false before that.
    return clusterType == ClusterType.REPLICA_SET;
  }

  public boolean isSharded() {
    return clusterType == ClusterType.SHARDED;
  }

  public ClusterConnectionMode getConnectionMode() {
    return connectionMode;
  }

  /** Returns true if this connection is a direct (single mode) connection to a replica set member */
  public boolean isDirectSingleReplicaSet() {
    // A direct connection to a single replica set member, as opposed to a connection to the whole
    // set.
    return clusterType == ClusterType.REPLICA_SET && connectionMode == ClusterConnectionMode.SINGLE;
  }

}
