package eldanex.mongodb.app;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import org.bson.Document;

import t3.utils.bson2.tasks.AbstractTask;
import app.utils.connman.MongoConnection;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.ViewNode;

/**
 * Task that drops a collection and recreates it under a new name,
 * using the options of the dropped collection.
 */
class RecreateCollectionTask extends AbstractTask {

  final MongoConnection connection;
  final DatabaseNode database;
  final ViewNode collection;
  final String newName;
  final AppController app;

  /**
   * Constructor.
   */
  RecreateCollectionTask(
          AppController app,
          MongoConnection connection,
          DatabaseNode database,
          ViewNode collection,
          String newName) {

    this.app = app;
    this.connection = connection;
    this.database = database;
    this.collection = collection;
    this.newName = newName;
  }

  @Override
  public void execute() {

    MongoDatabase d = connection.getDatabase(database.getName());

    // drop collection
    MongoCollection<Document> c = d.getCollection(collection.getName());
    // The drop happens before the create, so if the create command fails the old collection is
    // already gone and its data is lost.
    c.drop();

    // create collection

    // get options from document
    Document oldCollectionOptions = collection.getConnectionNode().toDocument();

    // set new name
    oldCollectionOptions.put("create", newName);

    // execute
    Document result = d.runCommand(oldCollectionOptions);

    // check errors
    if (AppController.isErrorResponse(result)) {
      // The full server response is put into the exception message so the error shown to the user
      // holds the server's reason.
      throw new IllegalStateException(result.toJson());
    }
  }
}
