/*
 * Holds the identity details gathered by the trial renewal wizard. It starts with a new
 * UserDetails, which is read and replaced through the LicenseHolder accessors.
 */
package t3.common.lic.trial;

import java.io.Serializable;

import t3.common.license.UserDetails;
import t3.eldanex.licensing.LicenseHolder;

class TrialFormData implements Serializable, LicenseHolder {
    public UserDetails identity = new UserDetails();

    @Override
    public UserDetails getLicense() {
        return identity;
    }

    @Override
    public void setLicense(UserDetails userDetails) {
        identity = userDetails;
        
    }
}
