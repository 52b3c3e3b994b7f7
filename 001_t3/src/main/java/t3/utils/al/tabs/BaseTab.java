package t3.utils.al.tabs;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.actions.AppWindow;
import app.utils.connman.MongoConnection;
import t3.utils.connman.version.ServerVersion;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;

/**
 * Abstract base class for tab panels bound to a single server connection.
 *
 * <p>The connection is either given at creation time or resolved from
 * saved state by its connection id.</p>
 *
 * @see ManagedPanel
 * @see MongoConnection
 */
public abstract class BaseTab extends ComposablePanel {

    /** Internal reference to the operational connection instance. */
    private MongoConnection connection;

    /** UUID identifier for the server connection this tab manages. */
    private UUID connectionId = null;

    /** Flag tracking if the connected server is version compatible. */
    private boolean serverCompatible;

    /**
     * Creates the panel.
     * 
     * @param parent The parent {@link Composite} to attach to
     * @param style SWT style flags for the Composite
     * @param connection The initial Connection instance
     */
    public BaseTab(Composite parent, int style, MongoConnection connection) {
        // Stores the given connection as is, without updating the compatibility flag as
        // setConnection does.
        super(parent, style);
        this.connection = connection;
    }

    /**
     * Returns the Connection instance.
     * 
     * @return The active Connection, or null if not set
     */
    public MongoConnection getConnection() {
        return connection;
    }
    
    /**
     * Returns the UUID identifier of the managed connection.
     * <p>
     * If an active connection instance exists, takes this value from it.
     * Otherwise returns the value set directly or read from saved state.
     * </p>
     * 
     * @return The UUID of the connection, or null if none was set
     */
    public UUID getConnectionId() {
        // A set connection wins over the stored id, so an id from setConnectionId or saved state
        // is only returned while no connection is set.
        return connection != null ? connection.getServerId() : connectionId;
    }
    
    /** Same as {@link #getConnectionId()}. */
    public UUID getServerId() {
        return getConnectionId();
    }

    /**
     * Updates the active connection for this tab panel, and the
     * compatibility flag when the connection is not null.
     * 
     * @param connection The new Connection instance to use
     */
    public void setConnection(MongoConnection connection) {
        this.connection = connection;
        if (connection != null) {
            // The flag is only updated for a non-null connection; setting null keeps the previous
            // value. Only servers from 3.0 up are supported.
            serverCompatible = connection.isVersionOrLater(ServerVersion.of(3, 0));
        }
    }
    
    /**
     * The database this tab works on; null for a tab bound to the connection only.
     */
    public String getDatabaseName() {
        return null;
    }

    /**
     * The collection this tab works on; null for a tab not bound to a collection.
     */
    public String getCollectionName() {
        return null;
    }

    public boolean isEditable() {
        return true;
    }
    
    /**
     * Whether the tab holds edits that are not saved yet; tabs that keep such edits override this.
     */
    public boolean isDirty() {
        return false;
    }

    public String getTitle() {
        return null;
    }

    public String getSubtitle() {
        return null;
    }
    
    /**
     * Sets the connection ID directly.
     * 
     * @param connectionId The UUID of the connection
     */
    protected void setConnectionId(UUID connectionId) {
        this.connectionId = connectionId;
    }
    
    /**
     * Returns whether the managed server is compatible.
     * 
     * @return true if server is compatible
     */
    protected boolean isServerCompatible() {
        return serverCompatible;
    }

    /**
     * Sets whether the managed server is compatible.
     * 
     * @param serverCompatible true if server is compatible
     */
    protected void setServerCompatible(boolean serverCompatible) {
        this.serverCompatible = serverCompatible;
    }


    /**
     * Expects a connection to be set. It writes the connectionId and serverVersion keys that
     * resolveConnection and matchesVersion read back.
     */
    protected void addConnectionInfo(State propertyMap) {
        MongoConnection conn = getConnection();
        propertyMap.put("connectionId", conn.getServerId().toString());
        propertyMap.put("serverVersion", conn.getEffectiveVersion().asList());
    }

    /**
     * Once the panel is ready, resolves the connection from the given
     * {@link State} and passes it to the action, if both are present.
     * 
     * @param propertyMap Key-value pairs holding the connection id
     * @param actionAfterLoad The operation to execute once the connection is resolved
     */
    protected final void withConnection(State propertyMap, Consumer<MongoConnection> actionAfterLoad) {
        // Resolution is deferred until the panel is ready, so the action runs later, not during
        // this call. It is skipped when no connection is found.
        runWhenReady(() -> {
            MongoConnection conn = resolveConnection(propertyMap);
            if(conn!=null && actionAfterLoad!=null) {
                actionAfterLoad.accept(conn);
            }
        });
    }
    
    /**
     * Reconnects by the state's "connectionId" once the panel is ready and calls back with the
     * connection: the same as {@link #withConnection(State, Consumer)}.
     */
    protected void restoreConnection(State state, Consumer<MongoConnection> onRestored) {
        withConnection(state, onRestored);
    }

    /**
     * Resolves the server connection by the id stored in the property map.
     * Disables the panel when the connection cannot be found.
     * 
     * @param propertyMap Key-value pairs containing serialized connection data
     * @return Resolved MongoConnection instance, or null if unavailable
     */
    protected MongoConnection resolveConnection(State propertyMap) {
        // Unlike ManagedPanel, the id must be present and well formed, since UUID.fromString
        // throws otherwise. The field keeps the id even when no connection is found.
        connectionId = UUID.fromString((String) propertyMap.get("connectionId"));
        MongoConnection conn = AppWindow.current().getController().getOrOpenConnection(connectionId, false);
        if(conn!=null) {
            setConnection(conn);
            return conn;
        }
        // Without a connection the whole panel and its children are disabled.
        disableTree();
        return null;
    }

    /**
     * Tests if the server version matches or exceeds the given version.
     *
     * <p>Uses the active connection when present, otherwise the
     * {@code serverVersion} list {@code [major, minor, patch]} of the
     * current state.</p>
     * 
     * @param version The minimum server version with required features.
     * @return true if server meets the version requirement
     * @throws IllegalStateException if there is no current state or no valid version in it
     */
    protected boolean matchesVersion(ServerVersion version) {
        // A live connection takes precedence. Saved state is only read while none is set, for
        // example before withConnection has resolved one.
        if(connection!=null) {
            return connection.isVersionOrLater(version);
        }
        var propertyMap = ArchiveImportPage.pendingImport();
        if(propertyMap==null) {
            throw new IllegalStateException();
        }
        var serverVersion = propertyMap.get("serverVersion"); // [major, minor, patch]
        if(serverVersion instanceof List) {
            // The cast is unchecked. For example, a saved [4, 2, 1] becomes ServerVersion.of(4, 2,
            // 1), which is then compared with atLeast.
            var actualVersion = (List<Integer>) serverVersion;
            if(actualVersion==null || actualVersion.size()!=3) {
                throw new IllegalStateException();
            }
            return(
                ServerVersion.of(
                      actualVersion.get(0)
                    , actualVersion.get(1)
                    , actualVersion.get(2)
                )
            ).atLeast(version);
        }
        // Reached when serverVersion is missing or is not a List.
        throw new IllegalStateException();
    }    
}
