/*
 * Offers a GridLayout builder that finishes with build and a Factory that finishes with create.
 * Both start either from SWT's default GridLayout or from one with zero overall margins. The many
 * static entry points only choose between those two starts, and each call makes a new instance, so
 * callers never share a builder.
 */
package t3.utils.widgets;

import org.eclipse.swt.layout.GridLayout;

/**
 * Fluent builder of {@link GridLayout}: {@code LayoutBuilder.create().numColumns(2).build()}. The factory
 * style ({@code LayoutBuilder.fillDefaults().numColumns(2).create()}) goes through {@link Factory}.
 */
public class LayoutBuilder extends GridLayoutSettings<LayoutBuilder> {

    private LayoutBuilder(GridLayout layout) {
        super(layout);
    }

    /** Like {@link GridLayoutSettings} but finished with {@link #create()}. */
    public static class Factory extends GridLayoutSettings<Factory> {

        Factory(GridLayout layout) {
            super(layout);
        }

        /**
         * The copy owns its own GridLayout, so a base factory can be copied and changed without
         * altering the base or any earlier copy.
         */
        public Factory copy() {
            return new Factory(copyOf(layout));
        }

        /** A new GridLayout with the values set so far; the factory can be used again. */
        public GridLayout create() {
            return build();
        }
    }

    /** One column, no margins, the default spacing. */
    private static GridLayout compactLayout() {
        // new GridLayout() has one column and SWT's default spacing. Only the two overall margins
        // are zeroed here, and the per-side margins keep their defaults.
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        return layout;
    }

    /** One column, no margins, the default spacing. */
    public static Factory fillDefaults() {
        return new Factory(compactLayout());
    }

    /** The SWT defaults of a GridLayout. */
    public static Factory swtDefaults() {
        return new Factory(new GridLayout());
    }

    /**
     * Both aliases give the SWT defaults, not the zero-margin start of fillDefaults.
     */
    public static Factory defaults() { return swtDefaults(); }
    public static Factory gridLayoutDefaults() { return swtDefaults(); }

    /**
     * Starts from SWT's GridLayout defaults, margins included.
     */
    private static LayoutBuilder plain() {
        return new LayoutBuilder(new GridLayout());
    }

    private static LayoutBuilder compactBuilder() {
        return new LayoutBuilder(compactLayout());
    }

    /**
     * Every entry point in this group, whatever its name, starts from plain(), so the layout has
     * one column and SWT's default margins.
     */
    public static LayoutBuilder create() { return plain(); }
    public static LayoutBuilder builder() { return plain(); }
    public static LayoutBuilder createDefault() { return plain(); }
    public static LayoutBuilder gridLayout() { return plain(); }
    public static LayoutBuilder grid() { return plain(); }
    public static LayoutBuilder newLayout() { return plain(); }
    public static LayoutBuilder newBuilder() { return plain(); }
    public static LayoutBuilder createGrid() { return plain(); }
    public static LayoutBuilder gridBuilder() { return plain(); }
    public static LayoutBuilder newGridLayout() { return plain(); }
    public static LayoutBuilder newDefaultLayout() { return plain(); }
    public static LayoutBuilder simpleGrid() { return plain(); }
    public static LayoutBuilder singleColumn() { return plain(); }
    public static LayoutBuilder swtLayout() { return plain(); }
    public static LayoutBuilder column() { return plain(); }
    public static LayoutBuilder createMargined() { return plain(); }
    public static LayoutBuilder paddedBuilder() { return plain(); }

    /**
     * Every entry point in this group starts from compactLayout, so the overall margins are zero.
     */
    public static LayoutBuilder compact() { return compactBuilder(); }
    public static LayoutBuilder compactGridLayout() { return compactBuilder(); }
    public static LayoutBuilder createCompact() { return compactBuilder(); }
    public static LayoutBuilder newCompactBuilder() { return compactBuilder(); }
    public static LayoutBuilder fillLayout() { return compactBuilder(); }
    public static LayoutBuilder filled() { return compactBuilder(); }
    public static LayoutBuilder empty() { return compactBuilder(); }
    public static LayoutBuilder filledLayout() { return compactBuilder(); }
    /**
     * layout starts from plain(), not from the compact layout used by the group above.
     */
    public static LayoutBuilder layout() { return plain(); }
}
