/*
 * A LicenseScope that always reports non-commercial, not a project licence, and group GROUP_A; the
 * samples use it so the confirm link appears.
 */
package t3.eldanex.license.notice;

import t3.common.lic.tracking.LicenseGroup;
import t3.common.lic.scope.LicenseScope;

class NonCommercialProjectLicense implements LicenseScope {

    @Override
    public boolean isNonCommercial() {
        return true;
    }

    @Override
    public boolean isProjectLicence() {
        return false;
    }

    @Override
    public LicenseGroup getLicenseGroup() {
        return LicenseGroup.GROUP_A;
    }
}
