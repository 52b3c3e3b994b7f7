/*
 * Holds one GridData and changes it through chained setters that return the concrete subclass, so
 * LayoutDataBuilder and its Factory share every setter and keep their own finishing methods. Many
 * setters are aliases of a few base ones (align, grab, span, hint, minSize, indent, fill,
 * exclude). build hands out a copy, so the same instance can keep being changed and built again.
 */
package t3.utils.widgets;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

/**
 * The settings shared by {@link LayoutDataBuilder} and {@link LayoutDataBuilder.Factory}: a {@link GridData}
 * filled in step by step.
 */
public abstract class GridDataSettings<T extends GridDataSettings<T>> {

    /**
     * Every setter changes this object in place, and build and applyTo hand out copies of it.
     */
    protected final GridData data;

    protected GridDataSettings(GridData data) {
        this.data = data;
    }

    /**
     * The unchecked cast holds because each subclass names itself as T, as LayoutDataBuilder and
     * its Factory do.
     */
    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T align(int horizontal, int vertical) {
        data.horizontalAlignment = horizontal;
        data.verticalAlignment = vertical;
        return self();
    }

    public T alignment(int horizontal, int vertical) {
        return align(horizontal, vertical);
    }

    public T withAlignment(int horizontal, int vertical) {
        return align(horizontal, vertical);
    }

    /**
     * Sets both alignments, not just the horizontal one.
     */
    public T alignHorizontal(int horizontal, int vertical) {
        return align(horizontal, vertical);
    }

    /** Sets the indents (horizontal, vertical). */
    public T alignVertical(int horizontal, int vertical) {
        return indent(horizontal, vertical);
    }

    public T grab(boolean horizontal, boolean vertical) {
        data.grabExcessHorizontalSpace = horizontal;
        data.grabExcessVerticalSpace = vertical;
        return self();
    }

    public T withGrab(boolean horizontal, boolean vertical) {
        return grab(horizontal, vertical);
    }

    public T span(int horizontal, int vertical) {
        data.horizontalSpan = horizontal;
        data.verticalSpan = vertical;
        return self();
    }

    public T withSpan(int horizontal, int vertical) {
        return span(horizontal, vertical);
    }

    /** Sets the size hint; two SWT alignment constants (first-commit callers give them here) set the alignment. */
    public T hint(int width, int height) {
        // A pair whose width is a horizontal alignment constant and whose height is a vertical one
        // is taken as alignment. For example, hint(SWT.FILL, SWT.CENTER) sets FILL/CENTER
        // alignment and leaves both hints as they were.
        if (isAlignment(width, height)) {
            return align(width, height);
        }
        data.widthHint = width;
        data.heightHint = height;
        return self();
    }

    /**
     * This Point form and the size aliases below all go through hint(int, int), so they share its
     * alignment check.
     */
    public T hint(org.eclipse.swt.graphics.Point size) {
        return hint(size.x, size.y);
    }

    public T size(int width, int height) {
        return hint(width, height);
    }

    public T preferredSize(int width, int height) {
        return hint(width, height);
    }

    public T widthHint(int width, int height) {
        return hint(width, height);
    }

    public T hintSize(int width, int height) {
        return hint(width, height);
    }

    public T sizeHint(int width, int height) {
        return hint(width, height);
    }

    /**
     * Minimum sizes are stored as given, with no alignment check.
     */
    public T minSize(int width, int height) {
        data.minimumWidth = width;
        data.minimumHeight = height;
        return self();
    }

    public T minSize(org.eclipse.swt.graphics.Point size) {
        return minSize(size.x, size.y);
    }

    public T minimum(int width, int height) {
        return minSize(width, height);
    }

    public T minimumSize(int width, int height) {
        return minSize(width, height);
    }

    public T withExtra(int width, int height) {
        return minSize(width, height);
    }

    /** Sets the indents (horizontal, vertical) in pixels. */
    public T indent(int horizontal, int vertical) {
        data.horizontalIndent = horizontal;
        data.verticalIndent = vertical;
        return self();
    }

    public T withIndent(int horizontal, int vertical) {
        return indent(horizontal, vertical);
    }

    public T offset(int horizontal, int vertical) {
        return indent(horizontal, vertical);
    }

    /** Sets the alignment: its callers give SWT alignment constants. */
    public T padding(int horizontal, int vertical) {
        return align(horizontal, vertical);
    }

    /**
     * withPadding, margins and margin set the indents, while padding and withMargins set the
     * alignment.
     */
    public T withPadding(int horizontal, int vertical) {
        return indent(horizontal, vertical);
    }

    public T margins(int horizontal, int vertical) {
        return indent(horizontal, vertical);
    }

    public T margin(int horizontal, int vertical) {
        return indent(horizontal, vertical);
    }

    /** Sets the alignment: its callers give SWT alignment constants. */
    public T withMargins(int horizontal, int vertical) {
        return align(horizontal, vertical);
    }

    /** Aligns FILL on both axes and grabs the excess space as given. */
    public T fill(boolean horizontal, boolean vertical) {
        data.horizontalAlignment = SWT.FILL;
        data.verticalAlignment = SWT.FILL;
        return grab(horizontal, vertical);
    }

    public T exclude(boolean exclude) {
        data.exclude = exclude;
        return self();
    }

    /** A new GridData with the values set so far; the builder can be used again. */
    public GridData build() {
        return copyOf(data);
    }

    public GridData buildData() {
        return build();
    }

    /**
     * Each call gives the control its own fresh GridData, so one builder can lay out several
     * controls without them sharing layout data.
     */
    public void applyTo(Control control) {
        control.setLayoutData(build());
    }

    /**
     * CENTER and END count on either axis. LEFT and RIGHT count only for the horizontal value, and
     * TOP and BOTTOM only for the vertical one.
     */
    private static boolean isAlignment(int horizontal, int vertical) {
        return Arrays.asList(SWT.FILL, SWT.LEFT, SWT.RIGHT, SWT.CENTER, SWT.END).contains(horizontal)
                && Arrays.asList(SWT.FILL, SWT.TOP, SWT.BOTTOM, SWT.CENTER, SWT.END).contains(vertical);
    }

    /**
     * The constructor carries the alignment, grab and span values, and the hints, minimums,
     * indents and exclude are copied one by one. Any other GridData field keeps its default in the
     * copy.
     */
    static GridData copyOf(GridData from) {
        GridData gd = new GridData(from.horizontalAlignment, from.verticalAlignment,
                from.grabExcessHorizontalSpace, from.grabExcessVerticalSpace, from.horizontalSpan, from.verticalSpan);
        gd.widthHint = from.widthHint;
        gd.heightHint = from.heightHint;
        gd.minimumWidth = from.minimumWidth;
        gd.minimumHeight = from.minimumHeight;
        gd.horizontalIndent = from.horizontalIndent;
        gd.verticalIndent = from.verticalIndent;
        gd.exclude = from.exclude;
        return gd;
    }
}
