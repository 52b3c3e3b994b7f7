/*
 * Visitor that turns a license into its list label: the license kind on the first line and, for
 * most types, its status on a second line after "\n". Dates use an English medium style regardless
 * of the system locale.
 */
package t3.common.lic.ui;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import t3.common.license.DefaultLicense;
import t3.common.license.LicenseVisitor;
import t3.common.lic.standalone.LicenseData;
import t3.common.lic.trial2.TrialLicense;
import t3.common.lic.account.AccountLicense;
import t3.common.lic.noncommercial2.NonCommercialLicense;

class LicenseTextFormatter implements LicenseVisitor {

  /**
   * Medium localized date style, pinned to English so labels do not change with the system locale.
   */
  private static final DateTimeFormatter DATE_FORMATTER =
      DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(Locale.ENGLISH);

  /**
   * Edition in parentheses, then the expiry line.
   */
  public String formatStandalone(LicenseData registered) {
    return "Standalone License (" + registered.getEdition() + ") " +
            "\n" + formatExpiry(registered.getExpiryDate());
  }

  public String formatAccount(AccountLicense registered) {
    return "Acme Account License (\" + registered.getEdition() + \") \n" +
            formatExpiry(registered.getExpiryDate());
  }

  public String formatTrial(TrialLicense enterpriseLicense) {
    // The limited flag selects the "(extended)" label.
    String prefix = enterpriseLicense.getLimited()
            ? "Trial License (extended)"
            : "Trial License";
    return prefix +
            " \n" + formatExpiry(enterpriseLicense.getExpiryDate());
  }

  public String formatNonCommercial(NonCommercialLicense licence) {
    String licenseMsg = "Non Commercial License";
    // Days remaining are shown only for self-assigned licenses. Example: 1 gives "1 day
    // remaining", 0 gives "0 days remaining".
    if (licence.isSelfAssigned()) {
      int remaining = licence.getDaysRemaining();
      licenseMsg += String.format(" \n%d %s remaining", remaining, remaining == 1 ? "day" : "days");
    }
    return licenseMsg;
  }

  public String formatNoLicense(DefaultLicense noLicense) {
    return "No License";
  }

  /**
   * Only a date strictly before today counts as expired; an expiry date of today still reads
   * "valid until".
   */
  private String formatExpiry(final LocalDate expiryDate) {
    return expiryDate.isBefore(LocalDate.now()) ?
            "expired on " + DATE_FORMATTER.format(expiryDate) :
            "valid until " + DATE_FORMATTER.format(expiryDate);
  }

  @Override
  public Object visit(final DefaultLicense license) {
    return formatNoLicense(license);
  }

  @Override
  public Object visit(final NonCommercialLicense license) {
    return formatNonCommercial(license);
  }

  @Override
  public Object visit(final TrialLicense license) {
    return formatTrial(license);
  }

  @Override
  public Object visit(final AccountLicense license) {
    return formatAccount(license);
  }

  @Override
  public Object visit(final LicenseData license) {
    return formatStandalone(license);
  }
}
