package t3.utils.gui.preferences;

/**
 * Whether the user's best license is commercial.
 */
public enum LicenseType {
    /**
     * Only two values; there is no unknown or unset state.
     */
    CommercialLicenseUser,
    NonCommercialLicenseUser
}
