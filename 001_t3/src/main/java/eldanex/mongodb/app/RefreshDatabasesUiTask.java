package eldanex.mongodb.app;

import java.util.List;

import t3.utils.bson2.task.TaskRunnable;
import t3.utils.tree.DatabaseNode;

/**
 * Implements refresh of databases in the UI.
 */
class RefreshDatabasesUiTask extends TaskRunnable {

  final List removedDatabases;
  final List databases;
  final AppController app;

  RefreshDatabasesUiTask(AppController app, List removedDatabases, List databases) {
    this.app = app;
    this.removedDatabases = removedDatabases;
    this.databases = databases;
  }

  @Override
  public void run() {
    // remove dropped databases from UI
    app.appWindow.dropDatabases(removedDatabases);

    // error happened
    if (hasError()) {
      app.appWindow.showDropDatabaseError(getError());
    }

    // update databases regardless if we encountered an
    // execution error or not
    databases.forEach((d) -> {
      DatabaseNode node = (DatabaseNode) d;
      app.appWindow.refreshDatabase(node.getConnection(), node.getName());
    });
  }
}
