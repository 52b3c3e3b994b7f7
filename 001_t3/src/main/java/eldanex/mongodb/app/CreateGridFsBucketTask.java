package eldanex.mongodb.app;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.gridfs.GridFSBuckets;

import t3.utils.bson2.tasks.AbstractTask;
import app.utils.connman.Connection2;
import t3.utils.tree.CollectionNode;

/**
 * Task that creates a new GridFS bucket.
 */
class CreateGridFsBucketTask extends AbstractTask {

  final Connection2 connection;
  final CollectionNode database;
  final AppController app;

  /**
   * Constructor.
   */
  CreateGridFsBucketTask(
          AppController app,
          Connection2 connection,
          CollectionNode database) {

    this.app = app;
    this.connection = connection;
    this.database = database;
  }

  @Override
  public void execute() {

    MongoDatabase d = connection.getDatabase2(database.getName());
    // Creates a bucket under the default name; the UI task adds a node under its own bucketName,
    // which must match the name used here.
    GridFSBuckets.create(d);
  }
}
