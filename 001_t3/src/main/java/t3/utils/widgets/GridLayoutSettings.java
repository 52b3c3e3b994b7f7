/*
 * Holds one GridLayout and changes it through chained setters that return the concrete subclass,
 * and LayoutBuilder and its Factory both use them. Many setters are aliases of a few base ones
 * (numColumns, equalWidth, the margin setters, spacing). build hands out a copy, so the same
 * instance can be changed and built again.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The settings shared by {@link LayoutBuilder} and {@link LayoutBuilder.Factory}: a {@link GridLayout}
 * filled in step by step. A spacing of {@link SWT#DEFAULT} keeps the current value.
 */
public abstract class GridLayoutSettings<T extends GridLayoutSettings<T>> {

    /**
     * Every setter changes this object in place, and build, applyTo and Factory.copy copy it.
     */
    protected final GridLayout layout;

    protected GridLayoutSettings(GridLayout layout) {
        this.layout = layout;
    }

    /**
     * The unchecked cast holds because each subclass passes itself as T, as LayoutBuilder and its
     * Factory do.
     */
    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T numColumns(int columns) {
        layout.numColumns = columns;
        return self();
    }

    public T columns(int columns) {
        return numColumns(columns);
    }

    public T withColumns(int columns) {
        return numColumns(columns);
    }

    public T equalWidth(boolean equal) {
        layout.makeColumnsEqualWidth = equal;
        return self();
    }

    public T equalColumns(boolean equal) {
        return equalWidth(equal);
    }

    public T makeColumnsEqual(boolean equal) {
        return equalWidth(equal);
    }

    public T makeColumnsEqualWidth(boolean equal) {
        return equalWidth(equal);
    }

    public T withEqualWidth(boolean equal) {
        return equalWidth(equal);
    }

    public T margins(int width, int height) {
        layout.marginWidth = width;
        layout.marginHeight = height;
        return self();
    }

    /**
     * One value sets both overall margins. For example, margins(4) puts 4 pixels on every side, on
     * top of any per-side margins.
     */
    public T margins(int margin) {
        return margins(margin, margin);
    }

    public T margin(int margin) {
        return margins(margin, margin);
    }

    public T margin(int width, int height) {
        return margins(width, height);
    }

    public T marginSize(int width, int height) {
        return margins(width, height);
    }

    public T setMargins(int width, int height) {
        return margins(width, height);
    }

    public T withMargins(int width, int height) {
        return margins(width, height);
    }

    /**
     * Two-argument padding sets the overall margins. Four-argument padding sets per-side margins
     * and zeroes the overall ones.
     */
    public T padding(int width, int height) {
        return margins(width, height);
    }

    /** Both margin widths (left/right and the overall width) set to the given values. */
    public T marginWidth(int left, int right) {
        // GridLayout adds marginLeft and marginRight to marginWidth, so zeroing marginWidth makes
        // the given values the whole horizontal margin. For example, marginWidth(3, 7) gives 3
        // pixels on the left and 7 on the right.
        layout.marginWidth = 0;
        layout.marginLeft = left;
        layout.marginRight = right;
        return self();
    }

    /** Both margin heights (top/bottom and the overall height) set to the given values. */
    public T marginHeight(int top, int bottom) {
        // marginHeight is zeroed for the same reason, so top and bottom end up exactly as given.
        layout.marginHeight = 0;
        layout.marginTop = top;
        layout.marginBottom = bottom;
        return self();
    }

    /**
     * marginWidth and marginHeight are left as they are, so the per-side values add to them. For
     * example, a default GridLayout (marginWidth 5) with extendedMargins(2, 2, 0, 0) has 7 pixels
     * on the left and on the right.
     */
    public T extendedMargins(int left, int right, int top, int bottom) {
        layout.marginLeft = left;
        layout.marginRight = right;
        layout.marginTop = top;
        layout.marginBottom = bottom;
        return self();
    }

    /** Margins on each side, with no overall margin width or height besides. */
    public T margins(int left, int right, int top, int bottom) {
        // Zeroing before delegating makes each side exactly the given value, which extendedMargins
        // alone does not do.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        return extendedMargins(left, right, top, bottom);
    }

    public T padding(int left, int right, int top, int bottom) {
        return margins(left, right, top, bottom);
    }

    public T withPadding(int left, int right, int top, int bottom) {
        return margins(left, right, top, bottom);
    }

    public T withPaddings(int left, int right, int top, int bottom) {
        return margins(left, right, top, bottom);
    }

    public T insets(int left, int right, int top, int bottom) {
        return margins(left, right, top, bottom);
    }

    public T spacing(int horizontal, int vertical) {
        // For example, spacing(SWT.DEFAULT, 8) keeps horizontalSpacing and sets verticalSpacing to
        // 8.
        if (horizontal != SWT.DEFAULT) {
            layout.horizontalSpacing = horizontal;
        }
        if (vertical != SWT.DEFAULT) {
            layout.verticalSpacing = vertical;
        }
        return self();
    }

    public T spacing(int spacing) {
        return spacing(spacing, spacing);
    }

    public T setSpacing(int spacing) {
        return spacing(spacing, spacing);
    }

    public T withSpacing(int horizontal, int vertical) {
        return spacing(horizontal, vertical);
    }

    public T spacingSize(int horizontal, int vertical) {
        return spacing(horizontal, vertical);
    }

    public T size(int horizontal, int vertical) {
        return spacing(horizontal, vertical);
    }

    public T gridSize(int horizontal, int vertical) {
        return spacing(horizontal, vertical);
    }

    public T verticalSpacing(int vertical) {
        // Unlike spacing, this stores the value as given, SWT.DEFAULT included.
        layout.verticalSpacing = vertical;
        return self();
    }

    public T horizontalSpacing(int horizontal) {
        layout.horizontalSpacing = horizontal;
        return self();
    }

    public T marginsAndSpacing(int marginWidth, int marginHeight, int horizontalSpacing, int verticalSpacing) {
        // A margin argument equal to SWT.DEFAULT keeps the current value, and the spacing
        // arguments follow the same rule through spacing.
        if (marginWidth != SWT.DEFAULT) {
            layout.marginWidth = marginWidth;
        }
        if (marginHeight != SWT.DEFAULT) {
            layout.marginHeight = marginHeight;
        }
        return spacing(horizontalSpacing, verticalSpacing);
    }

    /** A new GridLayout with the values set so far; the builder can be used again. */
    public GridLayout build() {
        return copyOf(layout);
    }

    public GridLayout back() {
        return build();
    }

    public GridLayout buildLayout() {
        return build();
    }

    /**
     * Each call sets a fresh copy, so composites laid out from one builder never share a
     * GridLayout.
     */
    public void applyTo(Composite composite) {
        composite.setLayout(build());
    }

    /**
     * The constructor carries the column count and the equal-width flag, and margins and spacing
     * are copied one by one. Any other GridLayout field keeps its default in the copy.
     */
    static GridLayout copyOf(GridLayout from) {
        GridLayout gl = new GridLayout(from.numColumns, from.makeColumnsEqualWidth);
        gl.marginWidth = from.marginWidth;
        gl.marginHeight = from.marginHeight;
        gl.marginLeft = from.marginLeft;
        gl.marginRight = from.marginRight;
        gl.marginTop = from.marginTop;
        gl.marginBottom = from.marginBottom;
        gl.horizontalSpacing = from.horizontalSpacing;
        gl.verticalSpacing = from.verticalSpacing;
        return gl;
    }
}
