package t3.utils.executable;

import com.google.common.base.Strings;

/**
 * Indicates what version of MongoDB a particular executable targets.
 *
 */
public enum ServerVersion {

    /**
     * AUTO alone has a property string that differs from its version string, and it is never
     * matched by prefix in fromPropertyString.
     */
    AUTO("Autodetect version", "Auto-detect", "AUTO"),
    V42("4.2.x", "version 4.2"),
    V40("4.0.x", "version 4.0"),
    V36("3.6.x", "version 3.6"),

    ;

    /**
     * Used as the default for new settings; it must stay one of the concrete versions.
     */
    public static final ServerVersion DEFAULT = V42;

    private final String userString;
    private final String versionString;
    private final String propertyString;

    /**
     * For concrete versions the property string equals the version string.
     */
    ServerVersion(String userString, String versionString) {
        this(userString, versionString, versionString);
    }

    ServerVersion(String userString, String versionString, String propertyString) {
        this.userString = userString;
        this.versionString = versionString;
        this.propertyString = propertyString;
    }

    /**
     *
     * @return string representation of this version as displayed to the user
     */
    public String getUserString() {
        return userString;
    }

    /**
     *
     * @return version as string (e.g. "version 4.2")
     */
    public String getVersionString() {
        return versionString;
    }

    /**
     *
     * @return version representation to be used in application properties
     */
    public String getPropertyString() {
        return propertyString;
    }

    /**
     *
     * @param value serialized version string
     * @return the version whose property string starts the value, or AUTO if not found
     */
    public static ServerVersion fromPropertyString(String value) {
        if (Strings.isNullOrEmpty(value)) {
            return AUTO;
        }
        for (ServerVersion version : ServerVersion.values()) {
            if (version == AUTO) {
                continue;
            }
            // Prefix match, so "version 4.2.1" resolves to V42; the order of the constants decides
            // ties between overlapping prefixes.
            if (value.startsWith(version.getPropertyString())) {
                return version;
            }
        }
        return AUTO;
    }

    /**
     *
     * @param value formatted version
     * @return this ServerVersion that matches the given value or AUTO if not found
     */
    public static ServerVersion fromUserString(String value) {
        if (Strings.isNullOrEmpty(value)) {
            return AUTO;
        }
        for (ServerVersion version : ServerVersion.values()) {
            if (version.getUserString().equals(value)) {
                return version;
            }
        }
        return AUTO;
    }
}
