/*
 * Tells the user that their account's license is temporarily blocked from being used on more
 * computers, and offers a support link. The caller supplies the title, and sets the account name
 * before the dialog is opened.
 */
package t3.common.lic.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Feature2;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class LicenseUsageLimitDialog extends BaseLicenseDialog {

  /**
   * Read when the controls are built; it must be set before open.
   */
  private String accountName;

  public LicenseUsageLimitDialog(final Shell parentShell, final String title) {
    super(parentShell, title);
  }

  public void setAccountName(String accountName) {
    this.accountName = accountName;
  }

  @Override
  protected Control createControl(final Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(LayoutBuilder.newCompactBuilder().build());
    composite.setLayoutData(LayoutDataBuilder.newBasicBuilder().size(500, SWT.DEFAULT).build());

    // The account name is concatenated directly, so an unset value shows as "null".
    addLink(composite,
        "This license has recently been used, under your account (" +
        accountName + "), in a number of different computers. " +
        "In order to prevent abuse, you are temporarily restricted from " +
        "using your license in additional computers.");

    addSpacer(composite, 10);

    // Support link tagged with the license-manager source and a usage-limit content value.
    addLink(composite,
        "If you believe this is an error, please " +
        Feature2.salesSupport.withUtmSource("license-manager")
                              .withUtmMedium("dialog")
                              .withUtmContent("license-usage-over-limit")
                              .formatHtmlLink("reach our support team") + ".");

    return composite;
  }
}
