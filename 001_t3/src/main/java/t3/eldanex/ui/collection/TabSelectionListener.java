/*
 * On each tab change in AddCollectionDialog, asks the dialog to work out again whether the
 * Validate JSON button should be visible.
 */
package t3.eldanex.ui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionListener extends SelectionAdapter {
  private final AddCollectionDialog dialog;

  TabSelectionListener(AddCollectionDialog dialog) {
    this.dialog = dialog;
  }

  public void widgetSelected(SelectionEvent event) {
    dialog.updateValidateButton();
  }
}
