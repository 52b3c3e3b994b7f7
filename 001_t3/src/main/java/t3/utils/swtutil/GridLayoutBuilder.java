package t3.utils.swtutil;

import t3.utils.widgets.LayoutBuilder;

/**
 * The {@link LayoutBuilder} starting points under other names.
 */
public final class GridLayoutBuilder {

    private GridLayoutBuilder() {
    }

    /**
     * Each method returns exactly what the LayoutBuilder method of the same name returns.
     */
    public static LayoutBuilder.Factory fillDefaults() {
        return LayoutBuilder.fillDefaults();
    }

    public static LayoutBuilder.Factory swtDefaults() {
        return LayoutBuilder.swtDefaults();
    }

    public static LayoutBuilder grid() {
        return LayoutBuilder.grid();
    }

    /** A grid layout with the default margins and spacing. */
    public static LayoutBuilder gridWithSpacing() {
        // Returns the same as grid(); any margins and spacing come from LayoutBuilder.grid alone.
        return LayoutBuilder.grid();
    }
}
