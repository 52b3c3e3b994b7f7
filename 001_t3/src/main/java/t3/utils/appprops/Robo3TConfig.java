/*
 * Holds the path and raw key-value map of a Robo 3T configuration, both required to be non-null,
 * and derives a cleaned-up anonymous id from the map.
 */
package t3.utils.appprops;

import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;

import t3.utils.TextUtils;

/**
 * A simple POJO class holding Robo 3T configuration
 * 
 */

public class Robo3TConfig {

    private final Path path;
    private final Map config;

    public Robo3TConfig(Path path, Map config) {
        // Fails fast with NullPointerException and the given message, so getPath and getConfig
        // never return null.
        this.path = Objects.requireNonNull(path, "Robo3T path cannot be null");
        this.config = Objects.requireNonNull(config, "Robo3T configuration cannot be null");
    }

    public String getAnonymousId() {
        return normalizeId(config.get("anonymousID"));
    }

    /**
     * Trims the text and removes one pair of surrounding braces, if present. For example, "
     * {ab-12} " becomes "ab-12", "{{x}}" becomes "{x}", and both "{}" and blank text become null.
     */
    static String normalizeId(Object frankensteinsMonster) {

        String rawId = TextUtils.asString(frankensteinsMonster);
        rawId = rawId.trim();

        // remove surrounding curly braces if any
        if (rawId.startsWith("{") && rawId.endsWith("}")) {
            rawId = rawId.substring(1, rawId.length() - 1);
        }

        if (rawId.isEmpty()) {
            return null;
        }

        return rawId;
    }

    public Map getConfig() {
        return config;
    }

    public Path getPath() {
        return path;
    }
}
