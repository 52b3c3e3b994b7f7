/*
 * Serializable data shared by the trial-renewal wizard pages, holding only the user's identity
 * details, which are read and replaced through LicenseHolder.
 */
package t3.eldanex.license.trial;

import java.io.Serializable;

import t3.common.license.UserDetails;
import t3.eldanex.licensing.LicenseHolder;

class TrialRenewalModel implements Serializable, LicenseHolder {
    public UserDetails identity = new UserDetails();

    @Override
    public UserDetails getLicense() {
        return identity;
    }

    @Override
    public void setLicense(UserDetails license) {
        this.identity = license;
    }
}
