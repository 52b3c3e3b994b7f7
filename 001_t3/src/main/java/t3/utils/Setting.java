package t3.utils;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * One editable property of an object: its value type, how to read and write it on the object,
 * and the title shown next to its control.
 */
public class Setting {

    /**
     * Raw types: a value of the wrong type fails only when the setter or getter runs, not when the
     * Setting is built.
     */
    private final Class type;
    private final BiConsumer setter;
    private final Function getter;
    private final String title;

    public Setting(Class type, BiConsumer setter, Function getter, String title) {
        this.type = type;
        this.setter = setter;
        this.getter = getter;
        this.title = title;
    }

    public Class getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /** The value of this property on the object. */
    public Object getValue(Object target) {
        return getter.apply(target);
    }

    /** Writes the value of this property to the object. */
    public void setValue(Object target, Object value) {
        setter.accept(target, value);
    }

    @Override
    public String toString() {
        // Lists and combos showing Setting objects display the title.
        return title;
    }
}
