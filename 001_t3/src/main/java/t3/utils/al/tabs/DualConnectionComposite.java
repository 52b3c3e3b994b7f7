/*
 * Keeps two server connections, a source and a target, each with its own id. It saves them into a
 * State under keys prefixed "source." and "target.". Restoring reads an id from the State, looks
 * it up through the window controller and stores the connection only when one is found. The with-
 * methods defer that lookup until runWhenReady fires, and the load- methods do the same without a
 * callback. The resolve methods do not disable the panel when a connection cannot be found.
 */
package t3.utils.al.tabs;

import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.actions.AppWindow;
import app.utils.connman.MongoConnection;
import t3.utils.state.State;

public abstract class DualConnectionComposite extends ComposablePanel {

    private MongoConnection targetConnection;
    private UUID targetConnectionId = null;

    private MongoConnection sourceConnection;
    private UUID sourceConnectionId = null;

    public DualConnectionComposite(Composite parent, int style, MongoConnection target, MongoConnection source) {
        super(parent, style);
        this.targetConnection = target;
        this.sourceConnection = source;
    }

    /**
     * Keys are written only for a non-null connection, so a state may hold one side, both sides or
     * neither; each version is stored as the list that asList returns.
     */
    protected void addConnectionInfo(State propertyMap) {
        MongoConnection sourceConn = getSourceConnection();
        if(sourceConn!=null) {
            propertyMap.put("source.connectionId", sourceConn.getServerId().toString());
            propertyMap.put("source.serverVersion", sourceConn.getEffectiveVersion().asList());
        }
        MongoConnection targetConn = getTargetConnection();
        if(targetConn!=null) {
            propertyMap.put("target.connectionId", targetConn.getServerId().toString());
            propertyMap.put("target.serverVersion", targetConn.getEffectiveVersion().asList());
        }
    }


    protected final MongoConnection resolveSource(State propertyMap) {
        MongoConnection conn = null;
        Object id = propertyMap.get("source.connectionId");
        // A missing key leaves the stored id and connection unchanged and returns null; a present
        // value must be a UUID string, or the cast or fromString throws.
        if(id!=null) {
            // The id is kept even when no connection is found for it.
            setSourceConnectionId(UUID.fromString((String)id));
            conn = AppWindow.current().getController().getOrOpenConnection(getSourceConnectionId(), false);
        }
        if(conn!=null) {
            setSourceConnection(conn);
            return conn;
        }
        return null;
    }

    protected final MongoConnection resolveTarget(State propertyMap) {
        MongoConnection conn = null;
        Object id = propertyMap.get("target.connectionId");
        if(id!=null) {
            setTargetConnectionId(UUID.fromString((String)id));
            conn = AppWindow.current().getController().getOrOpenConnection(getTargetConnectionId(), false);
        }
        if(conn!=null) {
            setTargetConnection(conn);
            return conn;
        }
        return null;
    }

    protected final void withSource(State propertyMap, Consumer<MongoConnection> actionAfterLoad) {
        // The lookup runs when runWhenReady fires, not at call time; a null connection or a null
        // callback skips the callback.
        runWhenReady(() -> {
            MongoConnection conn = resolveSource(propertyMap);
            if(conn!=null && actionAfterLoad!=null) {
                actionAfterLoad.accept(conn);
            }
        });
    }

    protected final void withTarget(State propertyMap, Consumer<MongoConnection> actionAfterLoad) {
        runWhenReady(() -> {
            MongoConnection conn = resolveTarget(propertyMap);
            if(conn!=null && actionAfterLoad!=null) {
                actionAfterLoad.accept(conn);
            }
        });
    }

    /**
     * Resolves and stores the source connection once ready, with no callback to run afterwards.
     */
    protected final void loadSource(State propertyMap) {
        withSource(propertyMap,  null);
    }

    protected final void loadTarget(State propertyMap) {
        withTarget(propertyMap,  null);
    }
    
    public MongoConnection getSourceConnection() {
        return sourceConnection;
    }

    public MongoConnection getTargetConnection() {
        return targetConnection;
    }

    public void setSourceConnection(MongoConnection sourceConn) {
        this.sourceConnection = sourceConn;
    }

    public void setTargetConnection(MongoConnection targetConn) {
        this.targetConnection = targetConn;
    }

    public void setSourceConnectionId(UUID sourceId) {
        this.sourceConnectionId = sourceId;
    }

    public void setTargetConnectionId(UUID targetId) {
        this.targetConnectionId = targetId;
    }

    public UUID getSourceConnectionId() {
        return sourceConnectionId;
    }

    public UUID getTargetConnectionId() {
        return targetConnectionId;
    }    
}
