/*
 * Opens a license page when the license link is selected, and picks the page from the kind of
 * default license in use.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.common.lic.account.AccountLicense;
import t3.utils.AppLicense;
import t3.utils.Feature2;

class LicenseLinkListener extends SelectionAdapter {

  final ConnectionDialog view;

  LicenseLinkListener(ConnectionDialog view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // An account license leads to the purchase page; any other license type, or none at all, leads
    // to the contact page.
    if (AppLicense.getDefaultLicense() instanceof AccountLicense) {
      Program.launch(Feature2.PurchaseUrl.getUrl());
    } else {
      Program.launch(Feature2.ContactUrl.getUrl());
    }
  }
}
