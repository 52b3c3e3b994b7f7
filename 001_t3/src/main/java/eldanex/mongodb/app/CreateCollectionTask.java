/*
 * Creates one named collection with the given creation options. The database name is taken from
 * the node and the connection is passed in separately. Only the server call is made here, with no
 * UI work.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.CreateCollectionOptions;

import t3.utils.bson2.tasks.AbstractTask;
import app.utils.connman.MongoConnection;
import t3.utils.tree.DatabaseNode;

/**
 * Task that creates a new collection on the server.
 */
class CreateCollectionTask extends AbstractTask {

  final MongoConnection connection;
  final DatabaseNode database;
  final String collectionName;
  final CreateCollectionOptions options;
  final AppController app;

  /**
   * Constructor.
   */
  CreateCollectionTask(
          AppController app,
          MongoConnection connection,
          DatabaseNode database,
          String collectionName,
          CreateCollectionOptions options) {

    this.app = app;
    this.connection = connection;
    this.database = database;
    this.collectionName = collectionName;
    this.options = options;
  }

  @Override
  public void execute() {
    // create collection
    MongoDatabase d = connection.getDatabase(database.getName());
    // The driver throws if the server rejects the creation, for example when the name already
    // exists, and execute does not catch that exception.
    d.createCollection(collectionName, options);
  }
}
