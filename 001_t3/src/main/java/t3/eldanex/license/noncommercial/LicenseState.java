package t3.eldanex.license.noncommercial;

import t3.common.license.LicenseStore;
import t3.common.lic.noncommercial.DefaultLicenseStatus;
import t3.common.lic.noncommercial.LicenseGroup;
import t3.common.lic.noncommercial.LicenseStatus;
import t3.utils.appprops.AppProperties;
import t3.utils.connman.version.ProductVersion;

/**
 * Immutable snapshot of the license status, read once when the object is built.
 */
public class LicenseState {
    public final boolean licenseExpired;
    public final boolean licenseActivated;
    public final LicenseGroup licenseGroup;
    public final ProductVersion productVersion;

    public LicenseState( ProductVersion productVersion, LicenseStore licenseStore ) {
        // The status object is discarded after its four values are copied into the fields.
        LicenseStatus keyStore = new DefaultLicenseStatus( AppProperties.getInstance(), licenseStore );
        licenseExpired = keyStore.isExpired();
        licenseActivated = keyStore.isActivated();
        licenseGroup = keyStore.getGroup();
        this.productVersion = productVersion;
    }
}
