package t3.utils.executable;

import com.google.common.base.Strings;

import java.util.Objects;

/**
 * Defines the various sources tool executables can come from.
 */
public enum ExecutableSource {
    
    /** bundled with application **/
    BUNDLED("bundled"),
    
    /** found on path **/
    ON_PATH("on_path"),
    
    /** user specified **/
    USER_SPECIFIED("user_specified");

    /**
     * Stored in application properties and executable descriptors, so changing a key breaks
     * reading saved values.
     */
    private final String propertiesKey;

    private ExecutableSource(String propertiesKey) {
        this.propertiesKey = Objects.requireNonNull(propertiesKey);
    }

    /**
     *
     * @return unique key used in application properties to identify executables from this source
     */
    public String getPropertiesKey() {
        return propertiesKey;
    }
    
    /**
     *
     * @param key key used in application properties
     * @return ExecutableSource mapped to key, null if no matching source found
     */
    public static ExecutableSource fromPropertiesKey(String key) {
        // A null, empty or unknown key returns null; callers pick their own fallback.
        if (!Strings.isNullOrEmpty(key)) {
            for (ExecutableSource source : ExecutableSource.values()) {
                if (source.propertiesKey.equals(key)) {
                    return source;
                }
            }
        }
        return null;
    }

}
