/*
 * Contract for non-commercial eligibility and grouping, implemented by DefaultLicensePolicy.
 */
package t3.common.lic.noncommercial2;

import t3.common.lic.tracking.LicenseGroup;

public interface LicensePolicy {

    boolean isEligibleForNonCommercial();

    boolean hasValidGroupCode();

    LicenseGroup getGroup();
}
