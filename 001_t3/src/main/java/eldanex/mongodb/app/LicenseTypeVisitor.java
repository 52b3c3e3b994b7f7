/*
 * Maps each license class to a fixed lowercase label, with one visit overload per class. The
 * visitor has no state, so one instance can label any number of licenses.
 */
package eldanex.mongodb.app;

import t3.common.license.DefaultLicense;
import t3.common.license.LicenseVisitor;
import t3.common.lic.account.AccountLicense;
import t3.common.lic.noncommercial2.NonCommercialLicense;
import t3.common.lic.standalone.LicenseData;
import t3.common.lic.trial2.TrialLicense;

/**
 * Names the kind of a license for the connection log: none, non-commercial, trial, account or
 * standalone.
 */
class LicenseTypeVisitor implements LicenseVisitor {

    /**
     * The return type is Object, but every overload returns a String.
     */
    @Override
    public Object visit(DefaultLicense license) {
        return "none";
    }

    @Override
    public Object visit(NonCommercialLicense license) {
        return "non-commercial";
    }

    @Override
    public Object visit(TrialLicense license) {
        return "trial";
    }

    @Override
    public Object visit(AccountLicense license) {
        return "account";
    }

    @Override
    public Object visit(LicenseData license) {
        return "standalone";
    }
}
