/*
 * Carries the non-commercial wizard's inputs between pages: identity details, exposed through the
 * LicenseHolder accessors, and whether the acknowledgement box was ticked, which starts as false.
 */
package t3.common.lic.noncommercial;

import java.io.Serializable;

import t3.common.license.UserDetails;
import t3.eldanex.licensing.LicenseHolder;

class WizardFormData implements Serializable, LicenseHolder {

    public UserDetails identity = new UserDetails();

    public boolean accepted = false;

    public WizardFormData() {
    }

    @Override
    public UserDetails getLicense() {
        return identity;
    }

    @Override
    public void setLicense(UserDetails userDetails) {
        this.identity = userDetails;
    }
}
