/*
 * Removes the given index nodes from the window's sub-items, then shows the task's error if one
 * was recorded.
 */
package eldanex.mongodb.app;

import java.util.List;

import t3.utils.bson2.task.TaskRunnable;

/**
 * Implements removing indexes from the UI.
 */
class RemoveIndexesUiTask extends TaskRunnable {

  final List removedIndexes;
  final AppController app;

  /**
   * Constructor.
   */
  RemoveIndexesUiTask(AppController app, List removedIndexes) {
    this.app = app;
    this.removedIndexes = removedIndexes;
  }

  @Override
  public void run() {
    // update UI
    app.appWindow.removeSubItems(removedIndexes);

    // problems
    if (hasError()) {
      // Indexes removed before a failure are still taken out of the window.
      app.appWindow.showCollectionError(getError());
    }
  }
}
