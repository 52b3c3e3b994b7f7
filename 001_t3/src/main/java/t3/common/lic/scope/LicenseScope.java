package t3.common.lic.scope;

import t3.common.lic.tracking.LicenseGroup;

/**
 * What the license notices need to know about the installation's licensing options.
 */
public interface LicenseScope {

    /**
     * True if the user may take a non-commercial license.
     */
    boolean isNonCommercial();

    boolean isProjectLicence();

    LicenseGroup getLicenseGroup();
}
