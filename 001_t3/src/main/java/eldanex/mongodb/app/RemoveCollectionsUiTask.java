/*
 * Removes each listed collection node from the app window, then shows the task's error if one was
 * recorded.
 */
package eldanex.mongodb.app;

import java.util.List;

import t3.utils.bson2.task.TaskRunnable;
import t3.utils.tree.CollectionNode;

/**
 * Implements updating emptied collections in the UI.
 */
class RemoveCollectionsUiTask extends TaskRunnable {

  final List collectionsToRemove;
  final AppController app;

  /**
   * Constructor.
   */
  RemoveCollectionsUiTask(AppController app, List collectionsToRemove) {
    this.app = app;
    this.collectionsToRemove = collectionsToRemove;
  }

  @Override
  public void run() {
    // update UI
    for (CollectionNode candidate :
            (List<CollectionNode>) collectionsToRemove) {
      // Every node in the list is passed to deleteFunction, even when the task reported an error.
      app.appWindow.deleteFunction(candidate);

    }

    // problems
    if (hasError()) {
      // The error is shown after the removals, so nodes already listed still disappear from the
      // window.
      app.appWindow.showCollectionError(getError());
    }
  }
}
