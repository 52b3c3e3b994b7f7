/*
 * Decides from installation history and existing licenses whether the non-commercial offer
 * applies. It also splits installations into two groups by the first character of the anonymous
 * app ID.
 */
package t3.common.lic.noncommercial2;

import t3.common.lic.tracking.LicenseGroup;

import org.pmw.tinylog.Logger;

import t3.common.license.DatedLicense;
import t3.common.license.License;
import t3.common.license.LicenseManager2;
import t3.utils.appprops.AppProperties;
import t3.utils.connman.version.Connection2;

public class DefaultLicensePolicy implements LicensePolicy {

    private final AppProperties appInfo;
    private final LicenseManager2 licenseManager;

    public DefaultLicensePolicy(AppProperties appInfo, LicenseManager2 licenseManager) {
        this.appInfo = appInfo;
        this.licenseManager = licenseManager;
    }

    /**
     * Eligibility is checked in order. It is false when the best trial or registered license is a
     * renewable dated license. It is false unless the first installed version is known and below
     * 2018.3.2. After that, it is true when there is no Core license, and for a non-commercial
     * Core license only when that license is not self-assigned. Any other Core license type is
     * logged and treated as eligible.
     */
    @Override
    public boolean isEligibleForNonCommercial() {
        final Connection2 installedVersion = appInfo.getFirstInstalledAppVersionNumber();
        final License trialOrRegisteredLicense = licenseManager.getBestTrialOrRegistered();
        if (trialOrRegisteredLicense instanceof DatedLicense) {
            if (((DatedLicense) trialOrRegisteredLicense).isRenewable()) {
                return false;
            }
        }
        boolean versionMatch = installedVersion != null && installedVersion.isBelow(Connection2.of(2018, 3, 2));
        if(!versionMatch) {
            return false;
        }
        License registeredLicense = licenseManager.getCoreLicense();
        if (registeredLicense.isNone()) {
            return true;
        } else if (registeredLicense instanceof NonCommercialLicense) {
            return !((NonCommercialLicense) registeredLicense).isSelfAssigned();
        }

        Logger.error(String.format("Expected %s, got %s", NonCommercialLicense.class.getCanonicalName(), registeredLicense.getClass().getCanonicalName()));
        return true;
    }

    @Override
    public boolean hasValidGroupCode() {
        // Only IDs starting with '0' or '1' count as valid; charAt(0) requires a non-empty ID.
        String firstChar = appInfo.getAnonymousId();
        return firstChar.charAt(0) == '0' || firstChar.charAt(0) == '1';
    }

    @Override
    public LicenseGroup getGroup() {
        String firstChar = appInfo.getAnonymousId();
        if (firstChar.charAt(0) == '0') {
            return LicenseGroup.GROUP_A;
        } else if (firstChar.charAt(0) == '1') {
            return LicenseGroup.GROUP_B;
        } else {
            // Other first characters are split by hex-digit parity, so 'a' (10) gives GROUP_A and
            // 'b' (11) gives GROUP_B. A non-hex character yields -1, and -1 % 2 is -1 in Java, so
            // it falls to GROUP_B.
            if (Character.digit(firstChar.charAt(0), 16) % 2 == 0) {
                return LicenseGroup.GROUP_A;
            } else {
                return LicenseGroup.GROUP_B;
            }
        }
    }
}
