/*
 * Drops indexes by name, in list order. Each index node leads to its collection node, which
 * supplies both the connection and the database name. Each dropped index is appended to a
 * caller-supplied list.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.List;

import org.bson.Document;

import t3.utils.bson2.tasks.AbstractTask;
import app.utils.connman.MongoConnection;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.IndexNode;

/**
 * Task that removes indexes from the server.
 */
class DropIndexesTask extends AbstractTask {

  final List indexesToDrop;
  final List droppedIndexes;
  final AppController app;

  /**
   * Constructor.
   */
  DropIndexesTask(
          AppController app,
          List indexesToDrop,
          List droppedIndexes) {

    this.app = app;
    this.indexesToDrop = indexesToDrop;
    this.droppedIndexes = droppedIndexes;
  }

  @Override
  public void execute() {

    for (IndexNode candidate : (List<IndexNode>) indexesToDrop) {

      // The checks for a missing collection node or connection throw IllegalStateException, ending
      // the loop before the remaining indexes.
      CollectionNode collection = candidate.getCollectionNode();
      if (collection == null) {
        throw
                new IllegalStateException("Couldn't determine collection "
                        + "of this index");
      }

      MongoConnection connection = collection.getCollectionConnection();
      if (connection == null) {
        throw new IllegalStateException("Currently not connected");
      }

      MongoDatabase d = connection.getDatabase(collection.getDatabaseName());

      // drop index
      MongoCollection<Document> c = d.getCollection(collection.getName());
      // The index is identified by the node's name. The driver throws if no index of that name
      // exists on the collection.
      c.dropIndex(candidate.getName());

      // Appended only after dropIndex returns, so after a failure the list holds exactly the
      // indexes that were removed earlier.
      droppedIndexes.add(candidate);
    }
  }
}
