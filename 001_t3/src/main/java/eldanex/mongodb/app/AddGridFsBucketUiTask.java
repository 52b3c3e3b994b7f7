/*
 * Updates the app window after a GridFS bucket was created, using the error recorded on the task.
 * On success the bucket name is added under the database node. On failure the error is shown. In
 * both cases the database is then refreshed over the given connection.
 */
package eldanex.mongodb.app;

import t3.utils.bson2.task.TaskRunnable;
import app.utils.connman.MongoConnection;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.tree.DatabaseNode;

/**
 * Implements adding a GridFS bucket to the UI.
 */
class AddGridFsBucketUiTask extends TaskRunnable {

  final DatabaseNode database;
  final String bucketName;
  final MongoConnection connection;
  final AppController app;

  /**
   * Constructor.
   */
  AddGridFsBucketUiTask(
          AppController app,
          DatabaseNode database,
          String bucketName,
          MongoConnection connection) {

    this.app = app;
    this.database = database;
    this.bucketName = bucketName;
    this.connection = connection;
  }

  @Override
  public void run() {

    // Failures go to a generic exception dialog on the window's shell with the title "Add GridFS
    // Bucket", not to a dedicated window method.
    if (hasError() == false) {
      // update UI
      app.appWindow.addGridFsBucket(database, bucketName);
    } else {
      // problems
      MessageDialogs.showException(app.appWindow.getShell(), "Add GridFS Bucket", getError());
    }

    // refresh data
    app.appWindow.refreshDatabase(connection, database.getName());
  }
}
