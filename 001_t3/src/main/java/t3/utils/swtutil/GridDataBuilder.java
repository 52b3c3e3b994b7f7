/*
 * Forwards each of its four static methods to the same-named method of LayoutDataBuilder and
 * returns that result unchanged. The private constructor leaves only these static entry points.
 */
package t3.utils.swtutil;

import t3.utils.widgets.LayoutDataBuilder;

/**
 * The {@link LayoutDataBuilder} starting points under other names.
 */
public final class GridDataBuilder {

    private GridDataBuilder() {
    }

    public static LayoutDataBuilder.Factory fillDefaults() {
        return LayoutDataBuilder.fillDefaults();
    }

    public static LayoutDataBuilder.Factory swtDefaults() {
        return LayoutDataBuilder.swtDefaults();
    }

    public static LayoutDataBuilder newData() {
        return LayoutDataBuilder.newData();
    }

    public static LayoutDataBuilder newDefaultData() {
        return LayoutDataBuilder.newDefaultData();
    }
}
