/*
 * Serializable data carried between the non-commercial wizard pages: the user's identity details,
 * exposed through LicenseHolder, and whether the terms checkbox was ticked.
 */
package t3.eldanex.license.noncommercial;

import java.io.Serializable;

import t3.common.license.UserDetails;
import t3.eldanex.licensing.LicenseHolder;

class NonCommercialLicenseModel implements Serializable, LicenseHolder {
    public UserDetails identity = new UserDetails();
    public boolean termsAccepted = false;

    public NonCommercialLicenseModel() {
    }

    @Override
    public UserDetails getLicense() {
        return identity;
    }

    @Override
    public void setLicense(UserDetails license) {
        this.identity = license;
    }
}
