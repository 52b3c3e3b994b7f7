/*
 * SWT layout that stacks every child into the same margined client area. Its preferred size is the
 * largest child's size plus the margins on both sides, raised to the configured minimums. An
 * explicit width or height hint overrides the matching dimension.
 */
package t3.utils.export.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class DialogLayout extends Layout {
    public int marginWidth = 0;
    public int marginHeight = 0;
    public int minimumWidth = 0;
    public int minimumHeight = 0;

    final ExportDialog dialog;
    public DialogLayout(ExportDialog dialog, int marginWidth, int marginHeight, int minimumWidth, int minimumHeight) {
        this.dialog = dialog;
        this.marginWidth = marginWidth;
        this.marginHeight = marginHeight;

        this.minimumWidth = minimumWidth;
        this.minimumHeight = minimumHeight;
    }

    @Override
    public Point computeSize(Composite composite, int wHint, int hHint, boolean force) {
        // When both hints are given they are returned as they are: children are not measured and
        // the minimums are not applied.
        if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT) {
            return new Point(wHint, hHint);
        }

        Control[] children = composite.getChildren();
        Point size = null;

        // Example: children measuring 100x40 and 80x60 with margins 5 and 10 give 110x80. A
        // minimum of 200x50 then turns this into 200x80.
        if (children.length > 0) {
            size = new Point(0, 0);

            for (Control c : children) {
                Point p = c.computeSize(wHint, hHint, force);
                size.x = Math.max(size.x, p.x);
                size.y = Math.max(size.y, p.y);
            }

            size.x += 2 * this.marginWidth;
            size.y += 2 * this.marginHeight;
        }
        else {
            // With no children, the composite's current client area is the starting size.
            Rectangle r = composite.getClientArea();
            size = new Point(r.width, r.height);
        }

        size.x = Math.max(size.x, this.minimumWidth);
        size.y = Math.max(size.y, this.minimumHeight);

        // A single hint is applied after the minimums, so that dimension may end up below the
        // minimum.
        if (wHint != SWT.DEFAULT) {
            size.x = wHint;
        }

        if (hHint != SWT.DEFAULT) {
            size.y = hHint;
        }

        return size;
    }

    public Rectangle marginedArea(Composite composite) {
        Rectangle area = composite.getClientArea();
        area.x += this.marginWidth;
        area.y += this.marginHeight;
        area.width -= 2 * this.marginWidth;
        area.height -= 2 * this.marginHeight;
        return area;
    }

    @Override
    public void layout(Composite composite, boolean force) {
        Rectangle area = this.marginedArea(composite);

        // Every child receives identical bounds, so all children overlap within the margins.
        for (Control c : composite.getChildren()) {
            c.setBounds(area);
        }
    }

    /**
     * Applies the same margined bounds to one control, using its parent's client area.
     */
    public void layoutControl(Control control) {
        control.setBounds(this.marginedArea(control.getParent()));
    }

    /**
     * Moves the control to the margin offset without changing its size.
     */
    public void positionControl(Control control) {
        control.setLocation(this.marginWidth, this.marginHeight);
    }
}
