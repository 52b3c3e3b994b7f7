/*
 * Takes a fixed snapshot of license eligibility when constructed. A default policy, built from the
 * application properties and the given license store, decides whether the non-commercial edition
 * applies and which group the user falls in. The supplied version details are kept alongside.
 */
package t3.common.lic.noncommercial;

import t3.common.license.LicenseManager2;
import t3.common.lic.noncommercial2.DefaultLicensePolicy;
import t3.common.lic.noncommercial2.LicensePolicy;
import t3.common.lic.tracking.LicenseGroup;
import t3.utils.appprops.AppProperties;
import t3.utils.connman.version.Connection2;

class LicenseState {

    public final boolean valid;

    public final LicenseGroup group;
    
    public final Connection2 versionInfo;

    public LicenseState(Connection2 _versionInfo, LicenseManager2 _licenseStore) {
        LicensePolicy classifier = new DefaultLicensePolicy(AppProperties.getInstance(), _licenseStore);
        
        valid = classifier.isEligibleForNonCommercial();
        group = classifier.getGroup();
        versionInfo = _versionInfo;
    }
}
