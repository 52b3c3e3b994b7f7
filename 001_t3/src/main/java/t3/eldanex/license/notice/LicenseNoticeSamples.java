/*
 * Builds a fixed set of example license notices and pushes all of them to one sink.
 * sendAllSampleNotices wraps the sink in a ForwardingNoticeSink and creates one non-commercial
 * license scope. It then calls each private sample method in turn. Each sample builds a
 * LicenseState or a literal day count and passes it to the matching LicenseNotices method, with
 * canPurchase false wherever that method takes it. The shared Connection2 value serves as the
 * update version in the updated variants.
 */
package t3.eldanex.license.notice;

import t3.common.lic.scope.LicenseScope;
import t3.utils.connman.version.Connection2;

public class LicenseNoticeSamples {
    /**
     * Shared update version for the createUpdated boost samples; the last-legacy and
     * trial-ending-soon-updated samples build their own Connection2.of(1, 2, 3) instead.
     */
    private static final Connection2 sampleSource = Connection2.of(1, 2, 3);

    private static void sendSampleUpdatedTrialEndingSoon(Notifier notifier) {
        // Remaining equals total (12 of 12), so buildFreeAccessText leaves out "left" and writes
        // "Because you updated to version …, you also have 12 days of free access …".
        LicenseState state = LicenseState.createUpdated(12, 12, sampleSource);
        LicenseNotices.addCoreNonCommercialBoostNotice(notifier, state, false);
    }

    private static void sendSampleTrialEndingSoon(Notifier notifier) {
        // Here 10 of 12 days remain, so the text reads "You also have 10 days left of free access
        // …", and for Core it points at the Pro and Enterprise editions.
        LicenseState state = LicenseState.createTrial(12, 10);
        LicenseNotices.addCoreNonCommercialBoostNotice(notifier, state, false);
    }

    private static void sendSampleProBoost(Notifier notifier) {
        // With 7 of 7 days there is no "left", and the Pro edition makes the text mention only the
        // Enterprise edition.
        LicenseState state = LicenseState.createTrial(7, 7);
        LicenseNotices.addProBoostNotice(notifier, state, false);
    }

    private static void sendSampleUpdatedProBoost(Notifier notifier) {
        // 4 of 7 days with grantedByUpdate true gives the "Because you updated" prefix plus "4
        // days left".
        LicenseState state = LicenseState.createUpdated(7, 4, sampleSource);
        LicenseNotices.addProBoostNotice(notifier, state, false);
    }

    private static void sendSampleCoreBoost(Notifier notifier) {
        LicenseState state = LicenseState.createTrial(7, 5);
        LicenseNotices.addCoreBoostNotice(notifier, state, false);
    }

    private static void sendSampleUpdatedCoreBoost(Notifier notifier) {
        LicenseState state = LicenseState.createUpdated(7, 7, sampleSource);
        LicenseNotices.addCoreBoostNotice(notifier, state, false);
    }

    private static void sendSampleBoostedTrialEndingToday(Notifier notifier) {
        LicenseNotices.addBoostedTrialEndingToday(notifier, 7, false);
    }

    private static void sendSampleTrialEndingToday(Notifier notifier, LicenseScope license) {
        // The license's isNonCommercial is true, so the non-commercial confirm link is appended.
        LicenseNotices.addTrialEndingToday(notifier, license, false);
    }

    private static void sendSampleTrialEndingSoonWithLicense(Notifier notifier, LicenseScope license) {
        // A trial state with 5 days remaining takes the welcome branch and prints "available for 5
        // days.".
        LicenseNotices.addTrialEndingSoon(notifier, LicenseState.createTrial(7, 5), license, false);
    }

    private static void sendSampleLastLegacyNonCommercial(Notifier notifier) {
        LicenseNotices.addLastLegacyNonCommercialEndingToday(notifier, Connection2.of(1, 2, 3));
    }

    private static void sendSampleLastLegacyWithDays(Notifier notifier) {
        LicenseNotices.addTrialEndingSoonInDays(notifier, Connection2.of(1, 2, 3), 5);
    }

    private static void sendSampleTrialEndingSoonUpdated(Notifier notifier, LicenseScope license) {
        // An updated state takes the other branch of addTrialEndingSoon: "(granted because you
        // updated to version …) has 5 days remaining.".
        LicenseNotices.addTrialEndingSoon(notifier, LicenseState.createUpdated(7, 5, Connection2.of(1, 2, 3)), license, false);
    }

    private static void sendSampleUpdatePeriodEnded(Notifier notifier) {
        // null is not an AccountLicense, so the link comes from selectLicenseLinkPage(null), which
        // returns regularLicenseBuy.
        LicenseNotices.addUpdatePeriodEnded(notifier, null);
    }

    private static void sendSampleLicenseExpiryNotices(Notifier notifier) {
        // Three flag combinations, each at 16, 5, 1 and 0 days, give "in 2 weeks" (16 / 7
        // truncated), "in 5 days", "tomorrow" and "in less than 24 hours", the last with ERROR
        // severity. Rows that are neither non-commercial nor short-term reach
        // selectLicenseLinkPage(null), which returns regularLicenseBuy. Non-commercial rows use
        // the nonCommercialExpiration page, so the null license is never dereferenced. The
        // non-renewable rows are the dismissible ones.
        LicenseNotices.addLicenseExpiryNoticeDetailed(notifier, null, /*renewable*/false, /*nonCommercial*/false, /*shortTerm*/false, /*canPurchase*/false, 16);
        LicenseNotices.addLicenseExpiryNoticeDetailed(notifier, null, /*renewable*/false, /*nonCommercial*/false, /*shortTerm*/false, /*canPurchase*/false, 5);
        LicenseNotices.addLicenseExpiryNoticeDetailed(notifier, null, /*renewable*/false, /*nonCommercial*/false, /*shortTerm*/false, /*canPurchase*/false, 1);
        LicenseNotices.addLicenseExpiryNoticeDetailed(notifier, null, /*renewable*/false, /*nonCommercial*/false, /*shortTerm*/false, /*canPurchase*/false, 0);
        LicenseNotices.addLicenseExpiryNoticeDetailed(notifier, null, /*renewable*/true,  /*nonCommercial*/false, /*shortTerm*/false, /*canPurchase*/false, 16);
        LicenseNotices.addLicenseExpiryNoticeDetailed(notifier, null, /*renewable*/true,  /*nonCommercial*/false, /*shortTerm*/false, /*canPurchase*/false, 5);
        LicenseNotices.addLicenseExpiryNoticeDetailed(notifier, null, /*renewable*/true,  /*nonCommercial*/false, /*shortTerm*/false, /*canPurchase*/false, 1);
        LicenseNotices.addLicenseExpiryNoticeDetailed(notifier, null, /*renewable*/true,  /*nonCommercial*/false, /*shortTerm*/false, /*canPurchase*/false, 0);
        LicenseNotices.addLicenseExpiryNoticeDetailed(notifier, null, /*renewable*/true,  /*nonCommercial*/true,  /*shortTerm*/false, /*canPurchase*/false, 16);
        LicenseNotices.addLicenseExpiryNoticeDetailed(notifier, null, /*renewable*/true,  /*nonCommercial*/true,  /*shortTerm*/false, /*canPurchase*/false, 5);
        LicenseNotices.addLicenseExpiryNoticeDetailed(notifier, null, /*renewable*/true,  /*nonCommercial*/true,  /*shortTerm*/false, /*canPurchase*/false, 1);
        LicenseNotices.addLicenseExpiryNoticeDetailed(notifier, null, /*renewable*/true,  /*nonCommercial*/true,  /*shortTerm*/false, /*canPurchase*/false, 0);
    }

    /**
     * Sends every sample notice to the given sink.
     */
    @Deprecated
    public static void sendAllSampleNotices(Notifier sink) {
        // Every sample goes through this wrapper, so anything reaching its post is marked
        // acknowledged before it reaches sink.
        Notifier notifier = new ForwardingNoticeSink(sink);
        // One scope is shared by the three samples that take a license; its isNonCommercial is
        // true, so each of them appends the non-commercial confirm link.
        NonCommercialProjectLicense license = new NonCommercialProjectLicense();

        // Several samples reuse the same NoticeKind (LICENSE_BOOSTED_BY_TRIAL, TRIAL_ENDING_SOON,
        // REGISTERED_LICENSE_EXPIRING_SOON), and they reach the sink in exactly this call order.
        sendSampleTrialEndingSoon(notifier);
        sendSampleUpdatedTrialEndingSoon(notifier);
        sendSampleProBoost(notifier);
        sendSampleUpdatedProBoost(notifier);
        sendSampleCoreBoost(notifier);
        sendSampleUpdatedCoreBoost(notifier);
        sendSampleBoostedTrialEndingToday(notifier);
        sendSampleTrialEndingToday(notifier, license);
        sendSampleTrialEndingSoonWithLicense(notifier, license);
        sendSampleLastLegacyNonCommercial(notifier);
        sendSampleLastLegacyWithDays(notifier);
        sendSampleTrialEndingSoonUpdated(notifier, license);
        sendSampleUpdatePeriodEnded(notifier);
        sendSampleLicenseExpiryNotices(notifier);
    }
}
