/*
 * Holds an immutable reference to one collection as a connection id, a database name and a
 * collection name. Instances come only from the of factory. getDisplayPath resolves the connection
 * through the current window's connection manager to build a readable path, and equals compares
 * all three parts.
 */
package t3.eldanex.masking.dialog;

import java.util.UUID;

import t3.eldanex.actions.AppWindow;
import app.utils.connman.MongoConnectionInfo;

/**
 * Points at a collection of a database on a connection.
 */
public class NodeRef {

  private final UUID connectionId;
  private final String database;
  private final String collection;

  public static NodeRef of(UUID connectionUuid, String dbName, String collName) {
    return new NodeRef(connectionUuid, dbName, collName);
  }

  private NodeRef(UUID connection, String database, String collection) {
    this.connectionId = connection;
    this.database = database;
    this.collection = collection;
  }

  public UUID getConnectionId() {
    return this.connectionId;
  }

  public String getDatabase() {
    return this.database;
  }

  public String getCollection() {
    return this.collection;
  }

  /**
   * For example, a connection described as "local" gives "local > shop > orders"; an id the
   * manager no longer knows yields an empty string.
   */
  public String getDisplayPath() {
    MongoConnectionInfo mci = AppWindow.current().getController()
        .getConnectionManager().findConnection(connectionId);

    if (mci != null) {
      return mci.describe() + " > " + database + " > " + collection;
    } else {
      return "";
    }
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof NodeRef)) {
      return false;
    }

    NodeRef o = (NodeRef) other;
    return this.connectionId.equals(o.connectionId) && this.database.equals(o.database)
        && this.collection.equals(o.collection);
  }

}
