/*
 * A canvas that, on each paint, draws one string rotated by angle degrees about the control's
 * centre.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class RotatedText extends Canvas {
    private String text;
    private float angle;

    public RotatedText(Composite parent, String text, float angle) {
        super(parent, SWT.NULL);
        this.text = text;
        this.angle = angle;

        addPaintListener(e -> paintControl(e));
    }

    private void paintControl(PaintEvent event) {
        GC gc = event.gc;
        Transform transform = new Transform(event.display);

        Rectangle control = getBounds();

        Point extents = gc.stringExtent(text);
        int offsetX = extents.x;
        int offsetY = extents.y;

        // The origin moves to the centre before rotating, and drawing at minus half the extent
        // centres the text. For a 100x40 control and 80x16 text, the origin is at (50, 20) and the
        // text is drawn at (-40, -8).
        transform.translate(control.width / 2, control.height / 2);
        transform.rotate(angle);

        gc.setTransform(transform);
        gc.drawString(text, -(offsetX / 2), -(offsetY / 2));

        layout(true);
        // Disposed here because a Transform holds a native resource that is not freed otherwise.
        transform.dispose();
    }
}
