/*
 * Builds the text of license, trial, update and promotion notices and hands each one to a
 * Notifier. Each public method assembles an HTML string from fixed sentences, day counts and links
 * taken from Feature2 constants. It then either calls show, showDismissible or showError with a
 * NoticeKind, or posts a NoticeBuilder when severity or dismissibility must be set. A canPurchase
 * flag, or an AccountLicense check, switches the link to PurchaseUrl; otherwise a page chosen by
 * license type or edition is used. formatDays and buildFreeAccessText supply the shared day
 * wording.
 */
package t3.eldanex.license.notice;

import t3.common.license.DatedLicense;
import t3.common.license.License;
import t3.common.lic.account.AccountLicense;
import t3.common.lic.scope.LicenseScope;
import t3.utils.Edition;
import t3.utils.Feature2;
import t3.utils.connman.version.Connection2;

public class LicenseNotices {
    /**
     * Same body as the Pro and Core boost notices, and the same LICENSE_BOOSTED_BY_TRIAL kind, but
     * shown with show rather than showDismissible.
     */
    public static void addCoreNonCommercialBoostNotice(Notifier notifier, LicenseState state, boolean canPurchase) {
        String message = "You are running Studio 3T Core Non-Commercial. ";
        message += buildFreeAccessText(state, Edition.CORE);
        message += canPurchase ? Feature2.PurchaseUrl.formatHtmlLink("Upgrade now.")
                : Feature2.postTrialUpgrade.formatHtmlLink("Upgrade now.");
        notifier.show(NoticeKind.LICENSE_BOOSTED_BY_TRIAL, message);
    }

    public static void addProBoostNotice(Notifier notifier, LicenseState state, boolean canPurchase) {
        String message = "You are running Studio 3T Pro. ";
        message += buildFreeAccessText(state, Edition.PRO);
        message += canPurchase ? Feature2.PurchaseUrl.formatHtmlLink("Upgrade now.")
                : Feature2.postTrialUpgrade.formatHtmlLink("Upgrade now.");
        notifier.showDismissible(NoticeKind.LICENSE_BOOSTED_BY_TRIAL, message);
    }

    public static void addCoreBoostNotice(Notifier notifier, LicenseState state, boolean canPurchase) {
        String message = "You are running Studio 3T Core. ";
        message += buildFreeAccessText(state, Edition.CORE);
        message += canPurchase ? Feature2.PurchaseUrl.formatHtmlLink("Upgrade now.")
                : Feature2.postTrialUpgrade.formatHtmlLink("Upgrade now.");
        notifier.showDismissible(NoticeKind.LICENSE_BOOSTED_BY_TRIAL, message);
    }

    /**
     * Returns the middle sentence of the boost notices; for an update-granted state, updateVersion
     * must be non-null because its toString is called.
     */
    private static String buildFreeAccessText(LicenseState state, Edition licenseEdition) {
        String message = "";
        if (state.grantedByUpdate) {
            message += "Because you updated to version " + state.updateVersion.toString() + ", you ";
        } else {
            message += "You ";
        }
        message += "also have ";
        // "left" appears only once some days are used: 4 of 7 gives "4 days left ", while 7 of 7
        // gives "7 days ".
        if (state.remainingDays < state.totalDays) {
            message += formatDays(state.remainingDays) + " left ";
        } else {
            message += formatDays(state.remainingDays) + " ";
        }
        message += "of free access to explore the premium features of ";

        // Any edition other than CORE, PRO included, gets the Enterprise-only wording.
        if (licenseEdition == Edition.CORE) {
            message += "Pro and Enterprise editions. ";
        } else {
            message += "the Enterprise edition. ";
        }
        return message;
    }

    /**
     * remainingDays is written as the trial length, so 7 gives "Your 7-day free trial".
     */
    public static void addBoostedTrialEndingToday(Notifier notifier, int remainingDays, boolean canPurchase) {
        String message = "Your " + remainingDays + "-day free trial of all features of Studio 3T (Pro and Enterprise) will end today. ";
        message += canPurchase ? Feature2.PurchaseUrl.formatHtmlLink("Upgrade your license now.")
                : Feature2.postTrialUpgrade.formatHtmlLink("Upgrade your license now.");
        notifier.showError(NoticeKind.BOOSTED_TRIAL_ENDING_TODAY, message);
    }

    /**
     * license must be non-null; a non-commercial scope appends the wrapConfirmLink action after
     * the license link.
     */
    public static void addTrialEndingToday(Notifier notifier, LicenseScope license, boolean canPurchase) {
        String message = "Your full access free trial will expire in less than 24 hours.";
        if (canPurchase) {
            message += " " + Feature2.PurchaseUrl.formatHtmlLink("How to get a license?");
        } else {
            message += " " + Feature2.licenseImportTips.formatHtmlLink("How to get a license?");
        }
        if (license.isNonCommercial()) {
            message += " " + wrapConfirmLink("My current project is for non-commercial use.");
        }
        notifier.showError(NoticeKind.TRIAL_ENDING_TODAY, message);
    }

    /**
     * updateInfo must be non-null; its toFullString names the version in the message.
     */
    public static void addLastLegacyNonCommercialEndingToday(Notifier notifier, Connection2 updateInfo) {
        String message = "You have less than 24 hours left to try Studio 3T " + updateInfo.toFullString()
                + ", the latest update available with your non-commercial license. "
                + Feature2.legacyUpdate6.formatHtmlLink("Upgrade to get access to future versions.");

        notifier.showError(NoticeKind.LAST_LEGACY_NON_COMMERCIAL_ENDING_TODAY, message);
    }

    public static void addTrialEndingSoon(Notifier notifier, LicenseState state, LicenseScope license, boolean canPurchase) {
        String message;
        if (state.grantedByUpdate) {
            message = "Your full access free trial (granted because you updated to version " + state.updateVersion.toString() + ") has ";
            message += formatDays(state.remainingDays) + " remaining.";
        } else {
            message = "Welcome to your trial of full free access to Studio 3T. ";
            message += "The trial is available for ";
            // Unlike formatDays, this branch writes "one day" for 1 and also for 0 or negative
            // counts; 5 gives "5 days".
            message += state.remainingDays > 1 ? state.remainingDays + " days" : "one day";
            message += ".";
        }
        if (canPurchase) {
            message += " " + Feature2.PurchaseUrl.formatHtmlLink("How to get a license?");
        } else {
            message += " " + Feature2.licenseImportTips.formatHtmlLink("How to get a license?");
        }
        if (license.isNonCommercial()) {
            message += " " + wrapConfirmLink("My current project is for non-commercial use.");
        }
        notifier.show(NoticeKind.TRIAL_ENDING_SOON, message);
    }

    /**
     * daysRemaining is printed as-is before "days", with no singular or zero wording.
     */
    public static void addTrialEndingSoonInDays(Notifier notifier, Connection2 updateInfo, int daysRemaining) {
        String message = "You have " + daysRemaining
                + " days left to try Studio 3T " + updateInfo.toFullString()
                + ", the latest update available with your non-commercial license. "
                + Feature2.legacyUpdate6.formatHtmlLink("Upgrade to get access to future versions.");

        notifier.show(NoticeKind.TRIAL_ENDING_SOON, message);
    }

    /**
     * Wraps text in an anchor pointing at a confirmNonCommercial action URL rather than at a
     * Feature2 page.
     */
    private static String wrapConfirmLink(String text) {
        return "<a href=\"studio3t-action://confirmNonCommercial\">" + text + "</a>";
    }

    public static void addUpdatePeriodEnded(Notifier notifier, DatedLicense license) {
        String message = "Your update period has now ended. Please visit ";
        // Account licenses go to the purchase page; anything else, null included, gets a page from
        // selectLicenseLinkPage.
        if (license instanceof AccountLicense) {
            message += Feature2.PurchaseUrl.toHtmlLink();
        } else {
            message += selectLicenseLinkPage(license).toHtmlLink();
        }
        message += " to renew your license so you can benefit from all the new updates for the next twelve months.";
        notifier.showError(NoticeKind.UPDATE_PERIOD_ENDED, message);
    }

    /**
     * Shown as an error under the UPDATE_PERIOD_ENDED kind; canPurchase picks PurchaseUrl over the
     * project expiration page.
     */
    public static void addProjectLicenseEnded(Notifier notifier, boolean canPurchase) {
        String message = "Your Project License has now ended. Please visit ";
        if (canPurchase) {
            message += Feature2.PurchaseUrl.toHtmlLink();
        } else {
            message += Feature2.projectExpirationBanner.toHtmlLink();
        }
        message += " to see pricing for our annual licenses or for another 90-day Project Licence.";
        notifier.showError(NoticeKind.UPDATE_PERIOD_ENDED, message);
    }

    /**
     * Derives the four flags from license, which must be non-null, then delegates; only an
     * AccountLicense counts as able to purchase.
     */
    public static void addLicenseExpiryNotice(Notifier notifier, DatedLicense license, int daysRemaining) {
        boolean renewable = license.isRenewable();
        boolean nonCommercial = license.isNonCommercial();
        boolean shortTerm = license.isShortTerm();
        boolean canPurchase = license instanceof AccountLicense;

        addLicenseExpiryNoticeDetailed(notifier, license, renewable, nonCommercial, shortTerm, canPurchase, daysRemaining);
    }

    /**
     * license is read only through selectLicenseLinkPage, which accepts null, so callers that pass
     * the flags directly may pass null.
     */
    public static void addLicenseExpiryNoticeDetailed(Notifier notifier, DatedLicense license,
                                                      boolean renewable, boolean nonCommercial, boolean shortTerm, boolean canPurchase, int daysRemaining) {
        boolean lessThanOneDayRemaining = false;
        String message = "";
        // renewable is checked first: a non-renewable license speaks of its update period whatever
        // nonCommercial or shortTerm say, and among renewable ones non-commercial wins over
        // short-term.
        if (renewable) {
            if (nonCommercial) {
                message += "Your non-commercial license will expire ";
            } else if (shortTerm) {
                message += "Your Project License will come to an end ";
            } else {
                message += "Your license will expire ";
            }
        } else {
            message += "Your update period will end ";
        }

        // Below 1 (zero or negative) gives "in less than 24 hours" and ERROR severity; exactly 1
        // gives "tomorrow"; 2 to 13 prints the count; 14 or more uses whole weeks by integer
        // division, so 16 and 20 both give "in 2 weeks".
        if (daysRemaining < 1) {
            message += "in less than 24 hours.";
            lessThanOneDayRemaining = true;
        } else if (daysRemaining < 2) {
            message += "tomorrow.";
        } else if (daysRemaining < 14) {
            message += "in " + daysRemaining + " days.";
        } else {
            message += "in " + (daysRemaining / 7) + " weeks.";
        }
        if (!renewable) {
            message += " You will not be able to benefit from further software updates after your update period has ended.";
        }
        message += " Please visit ";
        // With canPurchase the purchase page is used for any license kind; otherwise the page is
        // chosen by non-commercial, then short-term, then edition.
        if (canPurchase) {
            message += Feature2.PurchaseUrl.toHtmlLink();
        } else {
            if (nonCommercial) {
                message += Feature2.nonCommercialExpiration.toHtmlLink();
            } else if (shortTerm) {
                message += Feature2.projectExpirationBanner.toHtmlLink();
            } else {
                message += selectLicenseLinkPage(license).toHtmlLink();
            }
        }
        // The closing sentence follows nonCommercial and shortTerm even when renewable is false,
        // so a non-renewable non-commercial case still asks to apply for a new non-commercial
        // license.
        if (nonCommercial) {
            message += " to apply for a new non-commercial license.";
        } else if (shortTerm) {
            message += " to see pricing for our annual licenses or for another 90-day Project Licence.";
        } else {
            message += " to renew your license.";
        }

        NoticeBuilder builder = new NoticeBuilder(NoticeKind.REGISTERED_LICENSE_EXPIRING_SOON, message);
        builder.withSeverity(lessThanOneDayRemaining ? NoticeLevel.ERROR : NoticeLevel.INFO);
        // Only non-renewable notices are made dismissible.
        if (!renewable) {
            builder.dismissible();
        }

        notifier.post(builder);
    }

    public static void addUpdateDownloadingNotice(Notifier notifier) {
        notifier.post(new NoticeBuilder(NoticeKind.UPDATE_BACKGROUND_DOWNLOAD, "The update is now downloading in the background. You will receive a notification when the download completes."));
    }

    public static void addUpdateAlreadyDownloadingNotice(Notifier notifier) {
        notifier.post(new NoticeBuilder(NoticeKind.UPDATE_ALREADY_DOWNLOADING, "A new update is already downloading in the background. You will receive a notification when the download completes."));
    }

    /**
     * soleLicense must be non-null; isCore is tested first, then isPro, then isEnterprise, and a
     * license matching none posts nothing.
     */
    public static void addTaskSchedulingPromotion(Notifier notifier, License soleLicense) {
        String message = null;
        if (soleLicense.isCore()) {
            message = "NEW: Task Scheduler is now available with your Core license. " +
                    "Schedule your first import or export by clicking on \"Tasks\" in the toolbar.";
        } else if (soleLicense.isPro()) {
            message = "NEW: Task Scheduler is now available with your Pro license. " +
                    "Schedule your first import, export, data comparison, or Reschema job by clicking on \"Tasks\" in the toolbar.";
        } else if (soleLicense.isEnterprise()) {
            message = "Don\u2019t forget - you can always schedule imports, exports, SQL migrations, " +
                    "data masking jobs, and more by clicking on \"Tasks\" in the toolbar.";
        }

        if (message != null) {
            notifier.post(new NoticeBuilder(NoticeKind.TASK_SCHEDULING_PROMOTION, message).dismissible());
        }
    }

    /**
     * A null license, or one that is none of Core, Pro or Enterprise, falls back to
     * regularLicenseBuy; the checks run in that order.
     */
    private static Feature2 selectLicenseLinkPage(DatedLicense license) {
        if (license == null) return Feature2.regularLicenseBuy;

        if (license.isCore()) {
            return Feature2.renewCoreLicense;
        } else if (license.isPro()) {
            return Feature2.renewProLicense;
        } else if (license.isEnterprise()) {
            return Feature2.renewEnterpriseLicense;
        } else {
            return Feature2.regularLicenseBuy;
        }
    }

    /**
     * 1 gives "one day", zero or negative gives "no days", and any other count gives "N days", so
     * 5 gives "5 days".
     */
    private static String formatDays(int days) {
        if (days == 1) {
            return "one day";
        } else if (days <= 0) {
            return "no days";
        } else {
            return days + " days";
        }
    }
}
