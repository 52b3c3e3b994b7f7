/*
 * Polls a remote task on the thread that calls run, forwarding new event text and the final
 * outcome to a TaskListener. Each pass fetches the task details and folds the status string into
 * started, finished, failed and cancelled flags that are only ever set, never cleared. Once the
 * task has started, every event not seen before goes to addEvent. Because failed and cancelled
 * also count as finished, the outcome callback fires in the same pass that sets finished, and the
 * loop ends after the following sleep. refresh sends a cancel request for the task instead of
 * reloading anything.
 */
package t3.utils.server3t;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.utils.docsview.CancelableTask;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.online.client.OnlineClient;
import t3.utils.online.runningTasks.CancelTasksRequestFactory;
import t3.utils.online.runningTasks.TaskDetailsRequestFactory;
import t3.utils.online.runningTasks.TaskDetailsResponseBase;

public class TaskPoller implements CancelableTask {
  private final TaskListener listener;
  
  private final String taskId;

  private boolean started;
  private boolean failed;
  private boolean finished;
  private boolean cancelled;
  /**
   * Events already forwarded, matched by TaskEvent.equals; contains is a linear scan, so each pass
   * costs events times seen events.
   */
  private final List seenEvents;

  public TaskPoller(TaskListener listener, String taskId) {
    this.started = false;
    this.failed = false;
    this.finished = false;
    this.cancelled = false;
    this.seenEvents = new ArrayList();
    this.listener = listener;
    this.taskId = taskId;
  }

  @Override
  public boolean isReadOnly() {
    // True once the task has left "pending".
    return this.started;
  }
  
  @Override
  public boolean isExpandable() {
    // True once any terminal status has been seen.
    return this.finished;
  }

  @Override
  public void refresh() {
    // Sends a cancel request for this task id; run reports onCancelled only if the server's status
    // then becomes "cancelled".
    try {
      OnlineClient.createDefault().execute(new CancelTasksRequestFactory(List.of(this.taskId)));
    } catch (IOException e) {
      MessageDialogs.showErrorWithCause(t3.eldanex.actions.AppWindow.current().getShell(), "Error cancelling operation", "An error occurred while trying to cancel the operation.", e);
    }
  }

  @Override
  public void run() {
    // Exceptions inside the loop are swallowed, so the loop ends only once a status counts as
    // finished, no task is returned, or the thread is interrupted while waiting.
    while (!this.finished) {
      try {
        // A new default client is created on every pass.
        TaskDetailsResponseBase t = ((TaskDetailsResponseBase) OnlineClient.createDefault().execute(new TaskDetailsRequestFactory(this.taskId)));
        TaskStatus ts = t.getTask();
        if (ts != null) {
          // Example: status "failed" sets started, finished and failed in one pass, while "in
          // progress" sets only started. The comparisons are case-sensitive.
          this.started = this.started || this.hasStarted(ts.getStatus());
          this.finished = this.finished || this.isFinished(ts.getStatus());
          this.failed = this.failed || this.isFailed(ts.getStatus());
          this.cancelled = this.cancelled || this.isCancelled(ts.getStatus());
          // Events listed while the task is still pending are not recorded, so they are forwarded
          // on the first pass after start if the server still lists them.
          if (this.started) {
            for (Object e : ts.getEvents()) {
              TaskEvent te = (TaskEvent) e;
              if (!this.seenEvents.contains(te)) {
                this.listener.addEvent(te.getEventString());
                this.seenEvents.add(te);
              }
            }
          }
        } else {
          // When no task comes back, it is treated as finished and reported through onFinished
          // unless an earlier pass had seen failed or cancelled.
          this.finished = true;
        }
        if (this.cancelled) {
          this.listener.onCancelled();
        } else if (this.failed) {
          // Uses the newest seen event as the error text, or a general message when no event has
          // been seen.
          this.listener.onFailed(this.seenEvents.isEmpty() ? "The operation failed." : ((TaskEvent)this.seenEvents.get(this.seenEvents.size() - 1)).getEventString());
        } else if (this.finished) {
          this.listener.onFinished();
        }
      } catch (Exception e) {
        // ignored; polling goes on until the task is finished
      }
      // Every loop pass waits here, including one that threw.
      try {
        // Three seconds between passes.
        Thread.sleep(3000);
      } catch (InterruptedException e) {
        // Restores the interrupt flag for the caller and stops without calling any listener
        // method.
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  private boolean hasStarted(String status) {
    return !status.equals("pending");
  }

  private boolean isFinished(String status) {
    return !status.equals("pending") && !status.equals("in progress");
  }
  
  private boolean isFailed(String status) {
    return status.equals("failed");
  }
  
  private boolean isCancelled(String status) {
    return status.equals("cancelled");
  }
}
