/*
 * Keeps the capped size and document-count fields of AddCollectionDialog enabled only while its
 * capped checkbox is checked, reading the checkbox on each selection.
 */
package t3.eldanex.ui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CappedToggleListener extends SelectionAdapter {
  private final AddCollectionDialog dialog;

  CappedToggleListener(AddCollectionDialog dialog) {
    this.dialog = dialog;
  }

  public void widgetSelected(SelectionEvent e) {
    dialog.maxSizeText.setEnabled(dialog.cappedCheckbox.getSelection());
    dialog.maxDocumentsText.setEnabled(dialog.cappedCheckbox.getSelection());
  }
}
