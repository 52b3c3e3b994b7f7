/*
 * Removes every document from each listed collection, in list order, but keeps the collections
 * themselves. The database name and connection come from each collection node. Each emptied node
 * is appended to a caller-supplied list.
 */
package eldanex.mongodb.app;

import com.google.common.base.Strings;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.List;

import org.bson.Document;

import t3.utils.bson2.tasks.AbstractTask;
import app.utils.connman.MongoConnection;
import t3.utils.tree.CollectionNode;

/**
 * Task that empties existing collections.
 */
class EmptyCollectionsTask extends AbstractTask {

  final List collectionsToEmpty;
  final List emptiedCollections;
  final AppController app;

  /**
   * Constructor.
   */
  EmptyCollectionsTask(AppController app,
          List collectionsToEmpty,
          List emptiedCollections) {

    this.app = app;
    this.collectionsToEmpty = collectionsToEmpty;
    this.emptiedCollections = emptiedCollections;
  }

  @Override
  public void execute() {

    for (CollectionNode candidate : (List<CollectionNode>) collectionsToEmpty) {

      String databaseName = candidate.getDatabaseName();
      // Guava's isNullOrEmpty rejects both a null and an empty database name. Either one stops the
      // loop here.
      if (Strings.isNullOrEmpty(databaseName)) {
        throw new IllegalStateException("Couldn't determine database "
                + "of collection '"
                + candidate.getName() + "'");
      }

      // empty collection
      MongoConnection connection = candidate.getCollectionConnection();
      // A missing connection also throws IllegalStateException, leaving the collections after this
      // one untouched.
      if (connection == null) {
        throw new IllegalStateException("No connection available for "
                + "collection '"
                + candidate.getName() + "'");
      }

      MongoDatabase d = connection.getDatabase(databaseName);
      MongoCollection<Document> c = d.getCollection(candidate.getName());

      // An empty filter document matches every document. The collection and its indexes remain;
      // only their contents are deleted.
      c.deleteMany(new Document());

      // Appended only after deleteMany returns, so this list matches the collections actually
      // emptied.
      emptiedCollections.add(candidate);
    }
  }
}
