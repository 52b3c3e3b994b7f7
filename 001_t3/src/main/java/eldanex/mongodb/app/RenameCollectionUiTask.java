package eldanex.mongodb.app;

import t3.utils.bson2.task.TaskRunnable;
import t3.utils.tree.ViewNode;

/**
 * Implements renaming a collection in the UI.
 */
class RenameCollectionUiTask extends TaskRunnable {

  final ViewNode collection;
  final String newName;
  final AppController app;

  /**
   * Constructor.
   */
  RenameCollectionUiTask(AppController app, ViewNode collection, String newName) {
    this.app = app;
    this.collection = collection;
    this.newName = newName;
  }

  @Override
  public void run() {

    // Runs after the task has finished; the cached name is only changed when the server side
    // succeeded, so a failed rename leaves tree and cache unchanged.
    if (hasError() == false) {

      // update name in cached document
      collection.getConnectionNode().name = newName;

      // update UI
      app.appWindow.renameItem(collection, newName);
    } else {
      // problems
      app.appWindow.showCollectionError(getError());
    }
  }
}
