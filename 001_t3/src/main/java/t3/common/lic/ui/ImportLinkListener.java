/*
 * Forwards any click on the about dialog's import link to that dialog's onImportClicked, whatever
 * the href.
 */
package t3.common.lic.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportLinkListener extends SelectionAdapter {
  final AboutDialogs dialog;

  ImportLinkListener(final AboutDialogs dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {
    dialog.onImportClicked();
  }
}
