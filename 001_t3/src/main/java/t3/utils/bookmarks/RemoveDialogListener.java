/*
 * Calls prepareAction on the owner before openRemoveDialog(false), so the dialog opens only after
 * that preparation step has run.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the remove dialog of the owner's results.
 */
class RemoveDialogListener extends SelectionAdapter {
  final QueryEditor owner;

  RemoveDialogListener(QueryEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.prepareAction();

    owner.openRemoveDialog(false);
  }
}
