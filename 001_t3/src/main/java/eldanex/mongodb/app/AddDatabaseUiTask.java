/*
 * Reports the outcome of adding a database to the app window. With no recorded error the name is
 * added under the server node; otherwise the error is shown. Unlike the collection tasks, nothing
 * is refreshed afterwards.
 */
package eldanex.mongodb.app;

import t3.utils.bson2.task.TaskRunnable;
import t3.utils.tree.ConnectionNode;

/**
 * Implements adding a new database to the UI.
 */
class AddDatabaseUiTask extends TaskRunnable {

  final ConnectionNode server;
  final String databaseName;
  final AppController app;

  /**
   * Constructor.
   */
  AddDatabaseUiTask(AppController app, ConnectionNode server, String databaseName) {
    this.app = app;
    this.server = server;
    this.databaseName = databaseName;
  }

  @Override
  public void run() {
    if (hasError() == false) {
      app.appWindow.addDatabase(server, databaseName);
    } else {
      app.appWindow.showAddDatabaseError(getError());
    }
  }
}
