package eldanex.mongodb.app;

import java.util.function.Function;

import t3.eldanex.ui.collection.ValidatorSettings;
import t3.utils.bson2.task.TaskRunnable;

/**
 * Implements applying collection options in the UI.
 */
class ApplyCollectionOptionsUiTask extends TaskRunnable {

  final ValidatorSettings collectionOptions;
  final Function optionsUpdater;
  final AppController app;

  /**
   * Constructor.
   *
   * @param optionsUpdater Function that receives the collection options
   */
  ApplyCollectionOptionsUiTask(
          AppController app,
          ValidatorSettings collectionOptions,
          Function optionsUpdater) {

    this.app = app;
    this.collectionOptions = collectionOptions;
    this.optionsUpdater = optionsUpdater;
  }

  @Override
  public void run() {

    // update UI
    collectionOptions.lastError = getError();
    // The updater always runs, whether or not the task failed, and its return value is ignored.
    optionsUpdater.apply(collectionOptions);
  }
}
