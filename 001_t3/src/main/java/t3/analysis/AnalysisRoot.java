package t3.analysis;

import java.io.Serializable;
import java.util.Optional;
import java.util.function.Supplier;

import org.bson.Document;
import org.eclipse.swt.graphics.Color;
import org.pmw.tinylog.Logger;

import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionManager;
import t3.utils.connman.version.ServerVersion;
import t3.utils.DocumentConverter;

/**
 * The collection or view a schema analysis reads, with the connection it reads it through and the
 * filter and projection it started from. A connection owned by someone else (foreign owned) is
 * never closed here.
 */
public class AnalysisRoot implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String databaseName;
    private final String collectionName;
    private final boolean view;
    /**
     * The connection is transient, so a deserialized root has none. connectionName is serialized
     * so that getConnectionSupplier can open a connection again.
     */
    private transient MongoConnection connection;
    /**
     * This flag is transient too, so it reads false after deserialization.
     */
    private transient boolean foreignOwned;
    private String connectionName;
    private String filter;
    private String projection;

    public AnalysisRoot(String databaseName, String collectionName, boolean view) {
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.view = view;
    }

    /** An analysis of a collection. */
    public static AnalysisRoot create(MongoConnection connection, boolean foreignOwned, String databaseName, String collectionName) {
        AnalysisRoot root = new AnalysisRoot(databaseName, collectionName, false);
        // No manager is passed because there is no earlier connection to release.
        root.attachConnection(null, connection, foreignOwned);
        return root;
    }

    /** An analysis of a view. */
    public static AnalysisRoot createForSchema(MongoConnection connection, boolean foreignOwned, String databaseName, String viewName) {
        AnalysisRoot root = new AnalysisRoot(databaseName, viewName, true);
        root.attachConnection(null, connection, foreignOwned);
        return root;
    }

    /** Uses this connection from now on; the one before is released through the manager, if given. */
    public void attachConnection(ConnectionManager manager, MongoConnection connection, boolean foreignOwned) {
        // Without a manager, the old connection is dropped but not closed.
        if (manager != null) {
            releaseConnection(manager);
        }
        this.connection = connection;
        this.foreignOwned = foreignOwned;
        // The name is only overwritten by a connection that has info, so it survives
        // releaseConnection and serialization.
        if (connection != null && connection.getConnectionInfo() != null) {
            this.connectionName = connection.getConnectionInfo().getName();
        }
    }

    /** Closes the connection unless it is owned by someone else, and forgets it. */
    public void releaseConnection(ConnectionManager manager) {
        if (connection != null && !foreignOwned && manager != null) {
            manager.closeConnection(connection);
        }
        // The connection is forgotten even when it was not closed, so getConnection is empty
        // afterwards.
        connection = null;
    }

    public Optional<MongoConnection> getConnection() {
        return Optional.ofNullable(connection);
    }

    /**
     * The connection, or when there is none (a loaded result), a connection opened again to the
     * server it was made with; null when that is not possible.
     */
    public Supplier<MongoConnection> getConnectionSupplier() {
        return () -> {
            if (connection == null && connectionName != null) {
                try {
                    // A connection opened here is marked as not foreign owned, so
                    // releaseConnection with a manager closes it. After a failure the connection
                    // stays null and every call tries again.
                    attachConnection(null, ConnectionManager.getInstance().getConnectionByName(connectionName), false);
                } catch (Exception e) {
                    Logger.warn(e, "Could not connect to " + connectionName);
                }
            }
            return connection;
        };
    }

    public Optional<ServerVersion> getServerVersion() {
        return getConnection().map(MongoConnection::getServerVersion);
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    /**
     * This is the collection or view name, the same value as getCollectionName.
     */
    public String getName() {
        return collectionName;
    }

    public boolean isView() {
        return view;
    }

    /** The query filter, as JSON text or a document. */
    public void setFilter(Object filter) {
        this.filter = toJson(filter);
    }

    public void setProjection(Object projection) {
        this.projection = toJson(projection);
    }

    public Optional<String> getSavedQuery() {
        return Optional.ofNullable(filter);
    }

    public Optional<String> getSavedProjection() {
        return Optional.ofNullable(projection);
    }

    /** No sort is taken over from where the analysis was started. */
    public Optional<String> getSavedSort() {
        return Optional.empty();
    }

    /** The colour the user gave the collection or view; null without a connection. */
    public Color getColor() {
        if (connection == null) {
            return null;
        }
        if (view) {
            // A view's colour is looked up with "$Views" between the database name and the view
            // name.
            return connection.getDeploymentInfo().getColor(databaseName, "$Views", collectionName);
        }
        return connection.getDeploymentInfo().getColor(databaseName, collectionName);
    }

    private static String toJson(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Document) {
            // A Document is stored as JSON text.
            return DocumentConverter.toJson((Document) value);
        }
        String text = value.toString();
        // Blank text is stored as null, so "  " leaves getSavedQuery empty.
        return text.trim().isEmpty() ? null : text;
    }
}
