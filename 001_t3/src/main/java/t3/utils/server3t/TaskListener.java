/*
 * Callbacks that TaskPoller uses to pass on new event text and how the task ended.
 */
package t3.utils.server3t;

public interface TaskListener {
  
  public void addEvent(String event);

  public void onFinished();

  public void onFailed(String errorMessage);
  
  public void onCancelled();
}
