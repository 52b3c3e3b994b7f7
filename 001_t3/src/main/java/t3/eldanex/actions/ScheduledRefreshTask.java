package t3.eldanex.actions;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Shell;

/**
 * Timer task that refreshes the window's license notice on the UI thread; it does nothing once
 * the window is closed.
 */
class ScheduledRefreshTask extends TimerTask {

   final AppWindow owner;

   ScheduledRefreshTask(AppWindow owner) {
      this.owner = owner;
      }

   @Override
   public void run() {
      // Runs on the timer thread, so this check only avoids posting work for a window already
      // gone.
      Shell shell = owner.getShell();
      if (shell == null || shell.isDisposed()) {
         return;
         }
      // Widgets are touched only on the UI thread; the shell can close before this runs, hence the
      // recheck.
      shell.getDisplay().asyncExec(() -> {
         if (!shell.isDisposed()) {
            owner.refreshLicenseNotice();
            }
         });
      }
}
