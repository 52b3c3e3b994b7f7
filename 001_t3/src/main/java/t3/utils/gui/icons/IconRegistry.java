package t3.utils.gui.icons;

import org.eclipse.swt.graphics.Image;

/**
 * Gives static access to icon images and paths through one shared instance, handing each lookup to
 * the theme chosen with setTheme or, until one is set, to a light theme.
 */
public class IconRegistry
{
    public static final IconRegistry INSTANCE = new IconRegistry();
    private BaseIconRegistry theme;

    private IconRegistry() {}

    public void setTheme(BaseIconRegistry theme) {
        // Takes effect for every later static lookup; passing null returns lookups to the
        // light-theme fallback.
        this.theme = theme;
    }

    public static Image getIcon(IconKey key) {
        // Passes true for showErrorIcon.
        return getIcon(key, true);
    }

    public static Image getIcon(IconKey key, boolean showErrorIcon) {
        return INSTANCE.resolveTheme().getImage(key, showErrorIcon);
    }

    /** Same as {@link #getIcon(IconKey)}. */
    public static Image getImage(IconKey key) {
        return getIcon(key);
    }

    public static String getIconPath(IconKey key) {
        return INSTANCE.resolveTheme().getPath(key);
    }

    // Falls back to a fresh light theme when none has been set
    private BaseIconRegistry resolveTheme() {
        // A new LightIconTheme is built on each call while no theme is set, since the fallback is
        // not stored in the field.
        return theme != null ? theme : new LightIconTheme();
    }
}
