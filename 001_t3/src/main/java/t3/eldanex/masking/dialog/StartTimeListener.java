/*
 * Forwards each selection change on the start time picker to the dialog callback as a method
 * update, passing null as the payload.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.fieldtree.DialogEvent;

class StartTimeListener extends SelectionAdapter {

  final MaskEventListener updateCallback;
  final RandomDateEditor owner;

  StartTimeListener(RandomDateEditor owner, MaskEventListener callback) {
    this.owner = owner;
    this.updateCallback = callback;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    updateCallback.onEvent(DialogEvent.METHOD_UPDATE, null);
  }

}
