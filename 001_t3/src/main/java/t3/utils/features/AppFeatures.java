package t3.utils.features;

/**
 * Switches an administrator sets for an installation, read from system properties named
 * "3t.&lt;switch&gt;" (the extra.properties files are applied as system properties at startup).
 */
public final class AppFeatures {

    private AppFeatures() {
    }

    private static boolean isSet(String name) {
        // Only "true", in any letter case, reads as set. An unset property or any other value
        // reads as false.
        return Boolean.parseBoolean(System.getProperty("3t." + name));
    }

    /** Whether connection changes are audited. */
    public static boolean isAuditEnabled() {
        return isSet("audit");
    }

    /** Whether audited actions are written to the audit log. */
    public static boolean isAuditLoggingEnabled() {
        // Turning audit on also turns logging on. auditLogging alone logs without auditing.
        return isSet("audit") || isSet("auditLogging");
    }

    /** Whether restricted mode is on: passwords never leave the application. */
    public static boolean isRestricted() {
        return isSet("restricted");
    }

    public static boolean isPasswordExportDisabled() {
        // Restricted mode turns on both password switches, whatever they are set to themselves.
        return isRestricted() || isSet("passwordExportDisabled");
    }

    public static boolean isPasswordRevealDisabled() {
        return isRestricted() || isSet("passwordRevealDisabled");
    }

    /** Whether settings shown to the user cannot be changed. */
    public static boolean isReadOnly() {
        return isSet("readOnly");
    }

    /** Whether the administrator decides on telemetry, so the user's choice is not offered. */
    public static boolean isTelemetryManaged() {
        // Any value, even "false", counts as managed. isTelemetryDisabled then gives the actual
        // setting.
        return System.getProperty("3t.telemetryDisabled") != null;
    }

    public static boolean isTelemetryDisabled() {
        return isSet("telemetryDisabled");
    }

    /** Whether connections must use TLS 1.2 or later. */
    public static boolean isTls12Required() {
        return isSet("tls12Required");
    }
}
