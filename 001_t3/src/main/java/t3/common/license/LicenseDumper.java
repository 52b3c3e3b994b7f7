/*
 * Builds a multi-line log text listing several licenses, one per line, each with its label, name,
 * class simple name, status and editions. The licenses come from a fresh LicenseManager2, from the
 * account-package LicenseManager singleton (not the same-named class in this package) and from
 * AppLicense.
 */
package t3.common.license;

import t3.common.lic.account.LicenseManager;
import t3.utils.AppLicense;

/**
 * Describes every license found on this machine, for the log.
 */
public class LicenseDumper {

    private LicenseDumper() {
    }

    public static String dump() {
        final LicenseManager2 licenseManager = new LicenseManager2();
        final StringBuilder out = new StringBuilder("Licenses:\n");
        append(out, "best", licenseManager.getBestLicense());
        append(out, "best trial or registered", licenseManager.getBestTrialOrRegistered());
        append(out, "best registered", licenseManager.getBestRegisteredLicense());
        append(out, "trial", licenseManager.getEnterpriseLicense());
        append(out, "non-commercial", licenseManager.getCoreLicense());
        append(out, "account", LicenseManager.getInstance().getLicense());
        append(out, "state", AppLicense.getLicenseState());
        append(out, "default", AppLicense.getDefaultLicense());
        return out.toString();
    }

    /**
     * Writes one indented line such as "  best: NONE (DefaultLicense) NONE: No license, editions
     * []"; the license must not be null, since getName is called on it directly.
     */
    private static void append(StringBuilder out, String label, License license) {
        out.append("  ").append(label).append(": ")
            .append(license.getName())
            .append(" (").append(license.getClass().getSimpleName()).append(") ")
            .append(license.getStatus())
            .append(", editions ").append(license.getEditions())
            .append('\n');
    }
}
