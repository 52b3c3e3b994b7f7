package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

/**
 * Fluent builder of {@link GridData}: {@code LayoutDataBuilder.create().grab(true, false).build()}. The
 * factory style ({@code LayoutDataBuilder.fillDefaults().grab(true, false).create()}) goes through
 * {@link Factory}.
 */
public class LayoutDataBuilder extends GridDataSettings<LayoutDataBuilder> {

    /**
     * Private; instances come from the static methods below.
     */
    private LayoutDataBuilder(GridData data) {
        super(data);
    }

    /** Like {@link GridDataSettings} but finished with {@link #create()}. */
    public static class Factory extends GridDataSettings<Factory> {

        Factory(GridData data) {
            super(data);
        }

        /**
         * An independent copy; changing it leaves the original factory unchanged.
         */
        public Factory copy() {
            return new Factory(copyOf(data));
        }

        /** A new GridData with the values set so far; the factory can be used again. */
        public GridData create() {
            return build();
        }
    }

    /** Layout data aligned FILL/FILL, no grab, no indent. */
    public static Factory fillDefaults() {
        // FILL/FILL fills the cell only; without grab the cell takes no extra space.
        return new Factory(new GridData(SWT.FILL, SWT.FILL, false, false));
    }

    /** Layout data with the SWT defaults (BEGINNING/CENTER). */
    public static Factory swtDefaults() {
        return new Factory(new GridData());
    }

    /** Aligned FILL/FILL: its callers give only the grab for content that fills its cell, or their own alignment. */
    public static Factory defaults() { return fillDefaults(); }
    /**
     * Unlike defaults and filledLayoutData, this gives the SWT defaults, BEGINNING/CENTER.
     */
    public static Factory gridDataDefaults() { return swtDefaults(); }
    public static Factory filledLayoutData() { return fillDefaults(); }

    /**
     * A new GridData is aligned BEGINNING/CENTER with no grab.
     */
    private static LayoutDataBuilder plain() {
        return new LayoutDataBuilder(new GridData());
    }

    private static LayoutDataBuilder filling() {
        return new LayoutDataBuilder(new GridData(SWT.FILL, SWT.FILL, false, false));
    }

    /** Layout data aligned FILL/FILL (callers give only the grab for content that fills its cell). */
    public static LayoutDataBuilder create() { return filling(); }
    /**
     * Similar names start differently: create fills its cell, while builder, createDefault and the
     * others calling plain start BEGINNING/CENTER.
     */
    public static LayoutDataBuilder builder() { return plain(); }
    public static LayoutDataBuilder createDefault() { return plain(); }
    public static LayoutDataBuilder newData() { return filling(); }
    public static LayoutDataBuilder data() { return plain(); }
    public static LayoutDataBuilder gridData() { return filling(); }
    /**
     * Returns a Factory, finished with create(), unlike the builders around it.
     */
    public static Factory layoutData() { return fillDefaults(); }
    public static LayoutDataBuilder newBuilder() { return filling(); }
    public static LayoutDataBuilder grid() { return filling(); }
    public static LayoutDataBuilder newGridData() { return filling(); }
    public static LayoutDataBuilder createSized() { return plain(); }
    public static LayoutDataBuilder alignedData() { return plain(); }
    public static LayoutDataBuilder newBasicBuilder() { return plain(); }
    public static LayoutDataBuilder empty() { return filling(); }
    public static LayoutDataBuilder createLabel() { return plain(); }
    public static LayoutDataBuilder spanned() { return plain(); }
    public static LayoutDataBuilder newDefaultData() { return filling(); }
    public static LayoutDataBuilder createEmpty() { return filling(); }
    public static LayoutDataBuilder simple() { return plain(); }
    public static LayoutDataBuilder newHintData() { return plain(); }
    public static LayoutDataBuilder defaultBuilder() { return plain(); }
    public static LayoutDataBuilder createWithSpan() { return plain(); }
    public static LayoutDataBuilder createRight() { return plain(); }
    public static LayoutDataBuilder createDialogDefaults() { return filling(); }
    public static LayoutDataBuilder createButton() { return plain(); }
    /**
     * BEGINNING/CENTER here, unlike LayoutBuilder.compact, which removes margins.
     */
    public static LayoutDataBuilder compact() { return plain(); }

    /**
     * All of these start FILL/FILL without grab, like create.
     */
    public static LayoutDataBuilder fill() { return filling(); }
    public static LayoutDataBuilder fillData() { return filling(); }
    public static LayoutDataBuilder createFill() { return filling(); }
    public static LayoutDataBuilder newBuilderFill() { return filling(); }
    public static LayoutDataBuilder createFilled() { return filling(); }
    public static LayoutDataBuilder filled() { return filling(); }
    public static LayoutDataBuilder createExpanding() { return filling(); }
    public static LayoutDataBuilder fillGrid() { return filling(); }
    public static LayoutDataBuilder fillBoth() { return filling(); }

    /** Fills horizontally, centred vertically. */
    public static LayoutDataBuilder fillHorizontal() {
        // Vertical CENTER keeps the control at its own height within a taller row.
        return new LayoutDataBuilder(new GridData(SWT.FILL, SWT.CENTER, false, false));
    }
}
