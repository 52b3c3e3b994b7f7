/*
 * Turns any Runnable into a selection listener: each widget selection runs the given action on the
 * UI thread, and the event itself is ignored.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {

  final ConnectionDialog view;
  final Runnable action;

  RunnableSelectionListener(ConnectionDialog view, Runnable call) {
    this.view = view;
    this.action = call;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    action.run();
  }
}
