package t3.utils.al.tabs;

import java.util.UUID;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.actions.AppWindow;
import app.utils.connman.MongoConnection;
import t3.utils.state.State;

/**
 * BaseTab variant whose state handling tolerates a missing connection.
 * 
 * <h3>Key Differences from BaseTab</h3>
 * <ul>
 *   <li>Saved state without a connection id is accepted</li>
 *   <li>The panel is not disabled when the connection cannot be resolved</li>
 *   <li>Connection information is only stored when a connection is set</li>
 * </ul>
 * 
 * @see BaseTab
 */
public abstract class ManagedPanel extends BaseTab {

    /**
     * Constructs a new ManagedPanel with the specified parent and connection.
     * 
     * @param parent The parent {@link Composite} to attach to
     * @param style SWT style flags for the Composite
     * @param connection The initial {@link MongoConnection} instance
     */
    public ManagedPanel(Composite parent, int style, MongoConnection connection) {
        super(parent, style, connection);
    }
    
    /**
     * Resolves the connection instance using the connection identifier from the state map.
     * 
     * <p>Unlike the parent's version, a missing id is allowed and the panel
     * is not disabled when no connection is found.</p>
     * 
     * @param propertyMap Key-value pairs containing state information
     * @return The resolved {@link MongoConnection}, or null if unavailable
     * @see #addConnectionInfo(State)
     */
    @Override
    protected final MongoConnection resolveConnection(State propertyMap) {
        MongoConnection conn = null;
        Object id = propertyMap.get("connectionId");
        // A missing connectionId key leaves the stored id untouched and returns null, without
        // disabling the panel.
        if(id!=null) {
            setConnectionId(UUID.fromString((String)id));
            // The lookup uses getConnectionId(), which prefers the server id of a connection that
            // is already set over the id just stored.
            conn = AppWindow.current().getController().getOrOpenConnection(getConnectionId(), false);
        }
        if(conn!=null) {
            setConnection(conn);
            return conn;
        }
        return null;
    }

    /**
     * Stores the connection information in the property map if a
     * connection is set.
     * 
     * @param propertyMap Map to receive connection information
     */
    @Override
    protected void addConnectionInfo(State propertyMap) {
        // With no connection, no keys are written. The resulting state has no connectionId, which
        // resolveConnection above accepts.
        if(getConnection()!=null) {
            super.addConnectionInfo(propertyMap);
        }
    }
}
