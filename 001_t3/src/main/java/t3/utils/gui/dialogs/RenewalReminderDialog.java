/*
 * Shows a system-modal warning when a renewable dated license is near expiry and schedules the
 * next reminder. showIfDue computes the days until expiry and compares them with a threshold
 * stored as "renewReminderDays" in the "RenewReminder" settings store. If the reminder is due, it
 * opens the dialog. The first button launches a link chosen by license kind. Any other outcome
 * stores a smaller threshold, so reminders come more often as expiry nears.
 */
package t3.utils.gui.dialogs;

import java.time.LocalDate;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

import t3.common.license.DatedLicense;
import t3.common.license.License;
import t3.common.lic.account.AccountLicense;
import t3.utils.AppLicense;
import t3.utils.Feature2;
import t3.utils.appprops.PropertyStore;
import t3.utils.appprops.SettingsManager;
import t3.utils.clock.TimeSource;

/**
 * Renewal Reminder Dialog class
 */
public class RenewalReminderDialog extends BaseMessageDialog {
  private boolean acknowledged;

  /**
   * Creates the appropriately configured dialog from the
   * remaining number of days of our license and the current
   * license in use.
   */
  public RenewalReminderDialog(Shell parentShell, long daysRemaining, DatedLicense lic) {
    super(parentShell, 
        "Renewal Reminder",
        null,
        buildMessage(daysRemaining, lic), 
        MessageDialog.WARNING, 
        new String[] { lic.isShortTerm() ? "Visit" : "Renew Now", daysRemaining <= 1 ? "I Understand" : "Remind Me Later" }, 0);
    setShellStyle(SWT.TITLE | SWT.SYSTEM_MODAL);
  }

  /**
   * The message depends on the license type. Long-term licenses get the renewal discount text.
   * Short-term ones name a page that depends on whether the license is an AccountLicense.
   */
  private static String buildMessage(long daysToShowBetweenReminders, DatedLicense lic) {
    if (!lic.isShortTerm())
      return "In " + describeRemaining(daysToShowBetweenReminders) + " your subscription to Quillmark will end.\n"                  + "\n"
            + "Click Renew Now to receive a 20% discount.\n"                                                                          + "\n"
            + "If you do not renew, you will no longer have access to Quillmark.";
    else
      return "In " + describeRemaining(daysToShowBetweenReminders) + " your Project License for Quillmark will come to an end.\n" + "\n"
            + "If you would like to continue working with Quillmark, please visit " + ((lic instanceof AccountLicense)
                ? Feature2.PurchaseUrl
                : Feature2.buyPage) + " for all of our licensing options.";
  }

  /**
   * Nice string description of remaining time
   */
  private static String describeRemaining(long daysToShowBetweenReminders) {
    // For example, 0 or a negative count gives "less than 24h", 1 gives "1 day", and 5 gives "5
    // days".
    if (daysToShowBetweenReminders < 1)
      return "less than 24h";
    if (daysToShowBetweenReminders == 1)
      return "1 day";
    return "" + daysToShowBetweenReminders + " days";
  }

  /**
   * Execute open and remember whether the user said yes or no
   */
  @Override
  public int open() {
    int status = super.open();
    // Only button 0 counts as acknowledged; any other status leaves the flag false.
    acknowledged = (0 == status);
    return status;
  }

  /**
   * Whether the user acknowledged the message (meaning they want to click the link)
   * rather than 'Remind Me Later'
   */
  public boolean isAcknowledged() {
    return acknowledged;
  }

  /**
   * Open a dialog if the reminder time has arrived, and update the next reminder time
   */
  public static void showIfDue(Shell parentShell) {
    PropertyStore reminderStore = SettingsManager.getInstance().getStore("RenewReminder");
    License l = AppLicense.getDefaultLicense();

    if (!l.getStatus().isActive())
      return;

    if (!(l instanceof DatedLicense))
      return;
    
    DatedLicense lic = (DatedLicense) l;

    if (!lic.isRenewable())
      return;

    // If the time source returns null, the local system date is used instead.
    LocalDate today = TimeSource.today(1000);
    if (null == today)
      today = LocalDate.now();

    // A difference of epoch days, so an expiry 10 days after today gives 10, and an expiry already
    // past gives a negative number.
    long daysUntilExpiry = lic.getExpiryDate().toEpochDay() - today.toEpochDay();

    // Reminders start 7 days before expiry for short-term licenses and 30 days before for others.
    int initialReminderInterval = lic.isShortTerm() ? 7 : 30;

    if (daysUntilExpiry > initialReminderInterval) {
      // While expiry is still outside the window, the stored threshold is reset to 30, so the next
      // approach to expiry starts with a fresh schedule.
      reminderStore.putInt("renewReminderDays", 30);
      reminderStore.save();
      return;
    }

    long daysToWaitBeforeNextReminder = reminderStore.getInt("renewReminderDays", initialReminderInterval);
    // The dialog shows only once the days left reach the stored threshold or fall below it.
    if (daysUntilExpiry > daysToWaitBeforeNextReminder)
      return;

    RenewalReminderDialog ud = new RenewalReminderDialog(parentShell, daysUntilExpiry, lic);
    ud.create();

    ud.open();

    if (ud.isAcknowledged()) {
      Feature2 url = chooseLicenseLink(lic);

      // Opens the chosen URL with the system's default handler.
      org.eclipse.swt.program.Program.launch(url.getUrl());
    } else {
      int daysBeforeNextReminder = 14;

      // The stored threshold shrinks as expiry nears. Declining at 20 days stores 14, at 10 days
      // stores 7, and at 5 days stores 1. At 1 day or less it stores -1, which suppresses
      // reminders until the day count itself drops to -1.
      if (daysUntilExpiry <= 1)
        daysBeforeNextReminder = -1;
      else if (daysUntilExpiry <= 7)
        daysBeforeNextReminder = 1;
      else if (daysUntilExpiry <= 14)
        daysBeforeNextReminder = 7;

      reminderStore.putInt("renewReminderDays", daysBeforeNextReminder);
      reminderStore.save();
    }

    ud.close();
  }

  /**
   * Link for this type of license
   */
  private static Feature2 chooseLicenseLink(DatedLicense lic) {
    Feature2 url;

    if (lic instanceof AccountLicense)
      url = Feature2.PurchaseUrl;
    else if (lic.isShortTerm()) {
      url = Feature2.projectLicenseBuy;
    } else
      url = lic.isHigherEdition()
        ? Feature2.enterpriseRenewalReminder
          : lic.isMiddleEdition() ? Feature2.proRenewalReminder : Feature2.coreRenewalReminder;
    return url;
  }
}
