/*
 * Defines a named value that can be read from and written to an item, with absence as an empty
 * Optional; create returns the getter/setter-backed implementation.
 */
package t3.utils.gui.theming;

import com.google.common.base.Function;

import java.util.Optional;
import java.util.function.BiConsumer;

/**
 * Represents a property that can have a theme override.
 */
public interface ThemeProperty {

    void setValue(Object item, Optional value);

    Optional getValue(Object item);

    String getName();

    static ThemeProperty create(
            String key,
            Function getter,
            BiConsumer setter) {
        return new SimpleThemeProperty(setter, getter, key);
    }
}
