/*
 * Forwards each selection change on the end date picker of a random date editor to the dialog
 * callback as a method update.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.fieldtree.DialogEvent;

class EndDateListener extends SelectionAdapter {

  final MaskEventListener updateCallback;
  final RandomDateEditor owner;

  EndDateListener(RandomDateEditor owner, MaskEventListener callback) {
    this.owner = owner;
    this.updateCallback = callback;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Sends null as the payload, so the receiver gets only the event kind and not the new date.
    updateCallback.onEvent(DialogEvent.METHOD_UPDATE, null);
  }

}
