/*
 * Captures a snapshot of licensing facts once, at construction: whether the core license is an
 * expired non-commercial one, eligibility for non-commercial use, the license group and the
 * product version. All fields are final, so later license changes are not seen. Wizard pages read
 * these fields to choose their texts and purchase links.
 */
package t3.eldanex.license.noncommercial;

import t3.common.license.License;
import t3.common.license.LicenseManager2;
import t3.common.lic.noncommercial2.NonCommercialLicense;
import t3.common.lic.noncommercial2.DefaultLicensePolicy;
import t3.common.lic.noncommercial2.LicensePolicy;
import t3.common.lic.tracking.LicenseGroup;
import t3.utils.appprops.AppProperties;
import t3.utils.connman.version.Connection2;

public class LicenseState {
    public final boolean licenseExpired;
    public final boolean licenseActivated;
    public final LicenseGroup licenseGroup;
    public final Connection2 productVersion;

    public LicenseState( Connection2 productVersion, LicenseManager2 licenseStore ) {
        // The policy object is discarded after its values are copied into the fields.
        LicensePolicy keyStore = new DefaultLicensePolicy( AppProperties.getInstance(), licenseStore );
        License coreLicense = licenseStore.getCoreLicense();
        // False when the core license is of any other type or is null, because instanceof is false
        // for null.
        licenseExpired = coreLicense instanceof NonCommercialLicense && ( ( NonCommercialLicense ) coreLicense ).isExpired();
        licenseActivated = keyStore.isEligibleForNonCommercial();
        licenseGroup = keyStore.getGroup();
        this.productVersion = productVersion;
    }
}
