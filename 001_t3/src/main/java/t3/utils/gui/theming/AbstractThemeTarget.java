package t3.utils.gui.theming;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public abstract class AbstractThemeTarget implements ThemeTarget {
    protected final WeakReference widgetRef;
    private final Map pending = new HashMap<>();
    private final Map applied = new HashMap<>();

    public AbstractThemeTarget(Object widget) {
        widgetRef = new WeakReference<>(widget);
    }

    @Override
    public final void removeProperty(String property) {
        pending.remove(property);
    }

    @Override
    public final void putProperty(String property, Integer value) {
        pending.put(property, Optional.ofNullable(value));
    }

    /**
     * Keeps only properties put since the last flush, then reapplies all of them, so a property
     * not put again is dropped from the applied set.
     */
    @Override
    public final void flush() {
        ((List) applied.keySet().stream().collect(Collectors.toList()))
                .forEach(k -> {
                    if (!pending.containsKey(k)) {
                        applied.remove(k);
                    }
                });
        pending.forEach((k, v) -> applied.put(k, v));
        pending.clear();
        // Applies every kept property on each flush, including unchanged ones.
        applied.forEach((k, v) -> applyProperty((String) k, (Optional) v));
        afterFlush();
    }

    /**
     * Retrieves the existing, current value for a property.
     *
     * @param property a property name.
     * @return its current value, which may be Optional.empty().
     */
    protected abstract Optional getProperty(String property);

    /**
     * Applies the final value for a property.
     *
     * @param property a property name.
     * @param value    its new, overriden value or Optional.empty() if absent.
     */
    protected abstract void applyProperty(String property, Optional value);

    /**
     * Perform any necessary work after the final properties have been applied.
     */
    public void afterFlush() {
    }
}
