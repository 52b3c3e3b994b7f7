package t3.utils.swtutil.dock;

import app.utils.connman.Connection2;

/**
 * A tab showing one namespace: a connection, and maybe a database and a collection in it.
 */
public interface NamespacePanel {

    Connection2 getConnection();

    String getDatabaseName();

    String getCollectionName();
}
