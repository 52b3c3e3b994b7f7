package t3.common.lic.tracking;

/**
 * The group an installation falls in, taken from its anonymous id; the license pages word their
 * offers by group.
 */
public enum LicenseGroup {
    /**
     * An installation is in exactly one of these two groups.
     */
    GROUP_A,
    GROUP_B
}
