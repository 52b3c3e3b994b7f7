package t3.utils.gui.theming;

/**
 * A themed object that collects property changes and applies them on flush.
 */
public interface ThemeTarget {
    /**
     * Update a property by name. The property name can be any string that identifies
     * a property. Values may be null, which effectively deletes the data for the
     * widget. You can call it multiple times, but it will only be applied to the
     * widget at the end of the current iteration.
     */
    void putProperty(String property, Integer value);

    /**
     * Update a property by name. This removes the custom override for it. The new
     * value will be applied at the end of the theme iteration.
     */
    void removeProperty(String property);

    /**
     * Applies the pending properties.
     */
    void flush();


    /**
     * Returns the parent used for theme inheritance, or null at the top.
     */
    Object getParentWidget();
}
