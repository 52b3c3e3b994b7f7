/*
 * Creates an empty GridFS bucket by creating its two backing collections in the node's database.
 * Nothing is written into them, and no UI work is done here.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoDatabase;

import t3.utils.bson2.tasks.AbstractTask;
import app.utils.connman.MongoConnection;
import t3.utils.tree.DatabaseNode;

/**
 * Task that creates a new GridFS bucket.
 */
class CreateGridFsBucketTask extends AbstractTask {

  final MongoConnection connection;
  final DatabaseNode database;
  final String bucketName;
  final AppController app;

  /**
   * Constructor.
   */
  CreateGridFsBucketTask(
          AppController app,
          MongoConnection connection,
          DatabaseNode database,
          String bucketName) {

    this.app = app;
    this.connection = connection;
    this.database = database;
    this.bucketName = bucketName;
  }

  @Override
  public void execute() {

    MongoDatabase d = connection.getDatabase(database.getName());
    // A bucket is its "<name>.files" and "<name>.chunks" collections.
    d.createCollection(bucketName + ".files");
    // These are separate server calls. If this second one throws, the ".files" collection created
    // just before remains on the server.
    d.createCollection(bucketName + ".chunks");
  }
}
