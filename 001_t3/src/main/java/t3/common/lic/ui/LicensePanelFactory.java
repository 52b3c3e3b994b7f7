/*
 * Visitor that builds the detail control for each license type inside parentComposite. Each visit
 * creates exactly one child there, which is what keeps AboutDialogs' list-index-to-stack-child
 * mapping correct. Standalone and non-commercial panels also show the user details from
 * AppProperties. Account and no-license entries get empty composites.
 */
package t3.common.lic.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.common.license.DefaultLicense;
import t3.common.license.LicenseVisitor;
import t3.common.lic.standalone.LicenseData;
import t3.common.lic.trial2.TrialLicense;
import t3.common.lic.account.AccountLicense;
import t3.common.lic.noncommercial2.NonCommercialLicense;
import t3.utils.appprops.AppProperties;

class LicensePanelFactory implements LicenseVisitor {
  /**
   * Must be the stacked detail composite, because panels attach themselves here on construction.
   */
  private final Composite parentComposite;
  final AboutDialogs dialog;

  public LicensePanelFactory(final AboutDialogs dialog, final Composite parentComposite) {
    this.dialog = dialog;
    this.parentComposite = parentComposite;
  }

  /**
   * Only this panel type gets a delete action, which is wired to the dialog's confirmation and
   * clear flow.
   */
  public Control createStandalonePanel(LicenseData ld) {

    LicenseInfoPanel licensePanel = new LicenseInfoPanel(parentComposite);
    licensePanel.showLicense(ld);
    licensePanel.setUserDetails(
        AppProperties.getInstance().getUserFirstName(),
        AppProperties.getInstance().getUserLastName(),
        AppProperties.getInstance().getUserEmail());
    licensePanel.setDeleteAction(dialog::confirmDeleteLicense);
    return licensePanel;
  }

  public Control createAccountPanel(AccountLicense licence) {
    // An empty placeholder that still takes one stack slot.
    return new Composite(parentComposite, SWT.NONE);
  }

  public Control createTrialPanel(TrialLicense enterpriseLicense) {
    return new TrialInfoPanel(parentComposite, enterpriseLicense);
  }

  /**
   * Same user details as the standalone panel, but no delete action.
   */
  public Control createNonCommercialPanel(NonCommercialLicense nonCommercialLicense) {
    BasicLicenseInfoPanel infoPanel = new BasicLicenseInfoPanel(parentComposite);
    infoPanel.showLicense(nonCommercialLicense);
    infoPanel.setUserDetails(
        AppProperties.getInstance().getUserFirstName(),
        AppProperties.getInstance().getUserLastName(),
        AppProperties.getInstance().getUserEmail());
    return infoPanel;
  }

  public Control createNoLicensePanel(DefaultLicense noLicense) {
    // Placeholder that keeps the index alignment for a no-license entry.
    return new Composite(parentComposite, SWT.NONE);
  }

  @Override
  public Object visit(final DefaultLicense license) {
    return createNoLicensePanel(license);
  }

  @Override
  public Object visit(final NonCommercialLicense license) {
    return createNonCommercialPanel(license);
  }

  @Override
  public Object visit(final TrialLicense license) {
    return createTrialPanel(license);
  }

  @Override
  public Object visit(final AccountLicense license) {
    return createAccountPanel(license);
  }

  @Override
  public Object visit(final LicenseData license) {
    return createStandalonePanel(license);
  }
}
