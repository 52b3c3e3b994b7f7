/*
 * Runs on its own thread and sends the owner's progress to every listener every 500 ms until
 * stopped is set. While the total is -1 nothing is sent, and an interrupt only ends that sleep
 * early.
 */
package t3.compare;

class ProgressUpdater implements Runnable {

  final AbstractComparison owner;

  public volatile boolean stopped;

  ProgressUpdater(AbstractComparison owner) {
    this.owner = owner;
    this.stopped = false;
  }

  @Override
  public void run() {
    while (!stopped) {
      if (owner.progressTotal != -1) {
        for (Object listener : owner.listeners) {
          ((ComparisonListener) listener).onProgress(owner.progressDone, owner.progressTotal);
        }
      }
      try {
        Thread.currentThread().sleep(500);
      } catch (InterruptedException e) {
      }
    }
  }
}
