package t3.common.lic.store;

import t3.common.license.DatedLicense;
import t3.common.license.License;
import t3.common.license.LicenseManager2;
import t3.common.lic.noncommercial2.DefaultLicensePolicy;
import t3.common.lic.noncommercial2.LicensePolicy;
import t3.common.lic.scope.LicenseScope;
import t3.common.lic.tracking.LicenseGroup;
import t3.utils.appprops.AppProperties;

/**
 * The licensing options of this installation, read from the installed licenses and the
 * non-commercial policy.
 */
public class DefaultLicenseStore implements LicenseScope {

    private final LicenseManager2 licenseManager;
    private final LicensePolicy policy;

    public DefaultLicenseStore(AppProperties appProperties, LicenseManager2 licenseManager) {
        this.licenseManager = licenseManager;
        // The policy works over the same license manager, so eligibility and group follow that
        // manager's licenses.
        this.policy = new DefaultLicensePolicy(appProperties, licenseManager);
    }

    @Override
    public boolean isNonCommercial() {
        return policy.isEligibleForNonCommercial();
    }

    /**
     * True if the best registered license is a short-term (project) license.
     */
    @Override
    public boolean isProjectLicence() {
        License license = licenseManager.getBestRegisteredLicense();
        // A null license or one that is not dated is never a project license.
        return license instanceof DatedLicense && ((DatedLicense) license).isShortTerm();
    }

    @Override
    public LicenseGroup getLicenseGroup() {
        return policy.getGroup();
    }
}
