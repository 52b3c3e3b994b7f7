/*
 * Wraps a getter function and a setter consumer as a named ThemeProperty, converting between
 * Optional values and the nulls those functions use.
 */
package t3.utils.gui.theming;

import com.google.common.base.Function;

import java.util.Optional;
import java.util.function.BiConsumer;

class SimpleThemeProperty implements ThemeProperty {
    final BiConsumer setter;
    final Function getter;
    final String name;

    SimpleThemeProperty(BiConsumer setter, Function getter, String name) {
        this.setter = setter;
        this.getter = getter;
        this.name = name;
    }

    @Override
    public void setValue(Object o, Optional value) {
        // An empty Optional reaches the setter as null.
        setter.accept(o, value.orElse(null));
    }

    @Override
    public Optional getValue(Object o) {
        // A null from the getter becomes Optional.empty().
        return Optional.ofNullable(getter.apply(o));
    }

    @Override
    public String getName() {
        return name;
    }
}
