package t3.common.lic.tracking;

/**
 * Where the user started a non-commercial activation from.
 */
public enum ActivationSource {
    /**
     * The source is only logged by name with the non-commercial activation.
     */
    SETUP_WIZARD,
    NOTIFICATION_BAR
}
