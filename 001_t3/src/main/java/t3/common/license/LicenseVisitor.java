/*
 * Declares one visit overload per license class; each accept implementation, like DefaultLicense's
 * visitor.visit(this), picks its overload statically and returns the untyped result.
 */
package t3.common.license;

import t3.common.lic.account.AccountLicense;
import t3.common.lic.noncommercial2.NonCommercialLicense;
import t3.common.lic.standalone.LicenseData;
import t3.common.lic.trial2.TrialLicense;

/**
 * Visits each kind of license; License.accept returns the visitor's result.
 */
public interface LicenseVisitor {

    Object visit(DefaultLicense license);

    Object visit(NonCommercialLicense license);

    Object visit(TrialLicense license);

    Object visit(AccountLicense license);

    Object visit(LicenseData license);
}
