/*
 * Removes the given collection nodes from the app window and from the controller's collection
 * state, then shows any recorded error.
 */
package eldanex.mongodb.app;

import java.util.List;

import t3.utils.bson2.task.TaskRunnable;

/**
 * Implements removing of already deleted collections from the UI.
 */
class RemoveDroppedCollectionsUiTask extends TaskRunnable {

  final List droppedCollections;
  final AppController app;

  /**
   * Constructor.
   */
  RemoveDroppedCollectionsUiTask(AppController app, List droppedCollections) {
    this.app = app;
    this.droppedCollections = droppedCollections;
  }

  @Override
  public void run() {
    // update UI
    app.appWindow.removeItems(droppedCollections);
    // Runs whether or not an error was recorded, so nodes that were dropped before a failure are
    // also cleared from the controller.
    app.invalidateCollections(droppedCollections);

    // problems
    if (hasError()) {
      app.appWindow.showCollectionError(getError());
    }
  }
}
