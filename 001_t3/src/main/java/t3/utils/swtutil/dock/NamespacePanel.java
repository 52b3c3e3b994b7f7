package t3.utils.swtutil.dock;

import app.utils.connman.MongoConnection;

/**
 * A tab showing one namespace: a connection, and maybe a database and a collection in it.
 */
public interface NamespacePanel {

    /**
     * Whether an absent database or collection name is null is left to each implementation.
     */
    MongoConnection getConnection();

    String getDatabaseName();

    String getCollectionName();
}
