/*
 * Updates the app window after a collection was added, using the error recorded on the task: it
 * adds the collection name under the database node on success, or shows the error on failure.
 */
package eldanex.mongodb.app;

import t3.utils.bson2.task.TaskRunnable;
import app.utils.connman.MongoConnection;
import t3.utils.tree.DatabaseNode;

/**
 * Implements adding a collection to the UI.
 */
class AddCollectionUiTask extends TaskRunnable {

  final DatabaseNode database;
  final String collectionName;
  final MongoConnection connection;
  final AppController app;

  /**
   * Constructor.
   */
  AddCollectionUiTask(
          AppController app,
          DatabaseNode database,
          String collectionName,
          MongoConnection connection) {

    this.app = app;
    this.database = database;
    this.collectionName = collectionName;
    this.connection = connection;
  }

  @Override
  public void run() {

    // The refresh below runs after either branch, so the database is reloaded even when adding
    // failed.
    if (hasError() == false) {
      // update UI
      app.appWindow.addCollection(database, collectionName);
    } else {
      // problems
      app.appWindow.showCollectionError(getError());
    }

    // refresh data
    app.appWindow.refreshDatabase(connection, database.getName());
  }
}
