/*
 * Runs the given close action when the shell closes, after first removing itself so it fires once,
 * and skips the action if event.doit is false.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

class ShellCloseListener extends ShellAdapter {
  private final AppWindow owner;
  private final Runnable closeAction;

  ShellCloseListener(AppWindow owner, Runnable closeAction) {
    this.owner = owner;
    this.closeAction = closeAction;
  }

  public void shellClosed(ShellEvent event) {
    owner.shell.removeShellListener(this);
    if (event.doit) closeAction.run();
  }
}
