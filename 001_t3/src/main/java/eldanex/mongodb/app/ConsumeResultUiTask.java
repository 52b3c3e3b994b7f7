package eldanex.mongodb.app;

import java.util.function.Consumer;

import t3.utils.bson2.task.TaskRunnable;

/**
 * Implements passing the task's error to a consumer in the UI.
 */
class ConsumeResultUiTask extends TaskRunnable {

  final Consumer resultConsumer;
  final AppController app;

  /**
   * Constructor.
   */
  ConsumeResultUiTask(AppController app, Consumer resultConsumer) {
    this.app = app;
    this.resultConsumer = resultConsumer;
  }

  @Override
  public void run() {
    // The consumer always gets the error, which is null after success.
    resultConsumer.accept(getError());
  }
}
