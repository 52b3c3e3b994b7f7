/*
 * Shared base for comparisons. It keeps the listener list, sends events to every listener, and
 * runs a background ProgressUpdater that polls progressDone and progressTotal. Subclasses call
 * notifyStart first, setProgress as work proceeds, and finish last. finish stops the poller before
 * reporting the result.
 */
package t3.compare;

import java.util.ArrayList;
import java.util.List;

import t3.compare.model.ComparisonResult;
import t3.utils.NamedThread;

public abstract class AbstractComparison implements Comparison {

  List listeners;

  private ProgressUpdater progressUpdater;

  /**
   * Written by the comparison thread through setProgress and read by the ProgressUpdater thread,
   * hence volatile.
   */
  volatile long progressDone;
  volatile long progressTotal;

  public AbstractComparison() {
    this.listeners = new ArrayList<ComparisonListener>();
    this.progressUpdater = null;
    this.progressDone = 0;
    // -1 marks the total as unknown, and the updater sends no onProgress until setProgress
    // replaces it.
    this.progressTotal = -1;
  }

  @Override
  public List getListeners() {
    return this.listeners;
  }

  @Override
  public void addListener(ComparisonListener listener) {
    this.listeners.add(listener);
  }

  @Override
  public void removeListener(ComparisonListener listener) {
    this.listeners.remove(listener);
  }

  @Override
  public void clearListeners() {
    this.listeners.clear();
  }

  protected void notifyStart() {
    for (Object o : listeners) {
      ((ComparisonListener) o).onStart();
    }
    // A poller left from an earlier run is told to stop before a new one starts for this run.
    if (progressUpdater != null) {
      progressUpdater.stopped = true;
    }
    progressUpdater = new ProgressUpdater(this);
    new NamedThread(progressUpdater, "progressUpdater").start();
  }

  protected void setProgress(long done, long total) {
    this.progressDone = done;
    this.progressTotal = total;
  }

  protected void finish(ComparisonResult result, boolean aborted) {
    // The poller is stopped before listeners get onFinish; it sees the flag at its next loop
    // check, after at most one more sleep.
    if (progressUpdater != null) {
      progressUpdater.stopped = true;
    }
    for (Object listener : listeners) {
      ((ComparisonListener) listener).onFinish(result, aborted);
    }
  }

  protected void notifyMessage(String message) {
    for (Object listener : listeners) {
      ((ComparisonListener) listener).onMessage(message);
    }
  }

  protected void notifyCounts(long nSource, long nTarget) {
    for (Object listener : listeners) {
      ((ComparisonListener) listener).onCounts(nSource, nTarget);
    }
  }
}
