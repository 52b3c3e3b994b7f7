/*
 * On a click, closes the dialog and then runs its retry action; if no retry action is set, the
 * click is ignored.
 */
package t3.common.lic.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InvalidLicenseLinkListener extends SelectionAdapter {
  final InvalidLicenseDialog dialog;

  InvalidLicenseLinkListener(final InvalidLicenseDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {
    // The dialog is closed before the action runs.
    if (dialog.retryAction != null) {
      dialog.close();
      dialog.retryAction.run();
    }
  }
}
