/*
 * Keeps the window's operations label in step with the controller's running-task count, and an
 * added, updated or removed task triggers the same refresh.
 */
package t3.eldanex.actions;

import t3.utils.progress.BackgroundOp;
import t3.utils.progress.OpView;
import t3.utils.widgets.SwtHelper;

class OperationsCountListener implements OpView {
  private final AppWindow owner;

  OperationsCountListener(AppWindow owner) {
    this.owner = owner;
  }

  @Override
  public void onTaskAdded(BackgroundOp op) {
    refreshLabel();
  }

  @Override
  public void onTaskUpdated(BackgroundOp op) {
    refreshLabel();
  }

  @Override
  public void onTaskRemoved(BackgroundOp op) {
    refreshLabel();
  }

  private void refreshLabel() {
    // The count is read inside the UI runnable, and a disposed label is skipped; 3 running tasks
    // show "Operations (3 in progress...)", while 0 shows plain "Operations".
    SwtHelper.runOnUi(() -> {
      int running = owner.opController.getRunningCount();
      if (owner.operationsLabel.isDisposed()) return;
      if (running > 0) {
        owner.operationsLabel.setText(String.format("Operations (%d in progress...)", running));
      } else {
        owner.operationsLabel.setText("Operations");
      }
    });
  }
}
