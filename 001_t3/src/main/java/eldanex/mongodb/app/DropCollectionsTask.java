/*
 * Drops each collection in the given list, in list order. For each node it resolves the database
 * node, then the server node, then that server's connection. Each node that was dropped is
 * appended to a list supplied by the caller.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.List;

import org.bson.Document;

import t3.utils.bson2.tasks.AbstractTask;
import app.utils.connman.MongoConnection;
import t3.utils.tree.CollectionItemNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.ConnectionNode;

/**
 * Task that removes collections from a connection.
 */
class DropCollectionsTask extends AbstractTask {

  final List collectionsToDrop;
  final List droppedCollections;
  final AppController app;

  /**
   * Constructor.
   */
  DropCollectionsTask(
          AppController app,
          List collectionsToDrop,
          List droppedCollections) {

    this.app = app;
    this.collectionsToDrop = collectionsToDrop;
    this.droppedCollections = droppedCollections;
  }

  @Override
  public void execute() {

    // The raw list is cast here, so an element that is not a CollectionItemNode causes a
    // ClassCastException during the loop.
    for (CollectionItemNode candidate : (List<CollectionItemNode>) collectionsToDrop) {

      DatabaseNode parent = candidate.getDatabaseNode();
      // A missing database, server or connection throws IllegalStateException, ending the loop, so
      // later nodes in the list are not processed.
      if (parent == null) {
        throw new IllegalStateException("Couldn't determine database for '"
                + candidate.getName() + "'");
      }

      ConnectionNode connectionNode = parent.getServer();
      if (connectionNode == null) {
        throw new IllegalStateException("No connection found for '"
                + candidate.getName() + "'");
      }

      MongoConnection connection = connectionNode.getConnection();
      if (connection == null) {
        throw new IllegalStateException("No connection available for '"
                + candidate.getName() + "'");
      }

      MongoDatabase d = connection.getDatabase(parent.getName());
      MongoCollection<Document> collection
              = d.getCollection(candidate.getName());

      collection.drop();

      // A node is added only after drop returns, so after a failure this list holds exactly the
      // nodes that were dropped before it.
      droppedCollections.add(candidate);
    }
  }
}
