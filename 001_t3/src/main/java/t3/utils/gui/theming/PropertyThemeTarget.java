package t3.utils.gui.theming;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * A theme target whose properties are {@link ThemeProperty} objects read from and written to the
 * widget. A property that loses its override gets back the value it had before the theme touched it.
 */
public abstract class PropertyThemeTarget extends AbstractThemeTarget {

    protected final Map<String, ThemeProperty> properties = new HashMap<>();
    /**
     * Each property's value before its first override; filled lazily and never cleared.
     */
    private final Map<String, Optional> originals = new HashMap<>();

    /**
     * A raw list: every element must be a ThemeProperty or the cast throws.
     */
    protected PropertyThemeTarget(Object widget, List properties) {
        super(widget);
        for (Object property : properties) {
            ThemeProperty p = (ThemeProperty) property;
            this.properties.put(p.getName(), p);
        }
    }

    @Override
    protected Optional getProperty(String property) {
        ThemeProperty p = properties.get(property);
        Object widget = widgetRef.get();
        // An unknown property or a vanished widget reads as empty.
        if (p == null || widget == null) {
            return Optional.empty();
        }
        return p.getValue(widget);
    }

    @Override
    protected void applyProperty(String property, Optional value) {
        ThemeProperty p = properties.get(property);
        Object widget = widgetRef.get();
        if (p == null || widget == null) {
            return;
        }
        // Recorded only before the first write, so later themes cannot overwrite the true
        // original.
        if (!originals.containsKey(property)) {
            originals.put(property, p.getValue(widget));
        }
        // An empty value restores the recorded original.
        p.setValue(widget, value.isPresent() ? value : originals.get(property));
    }
}
