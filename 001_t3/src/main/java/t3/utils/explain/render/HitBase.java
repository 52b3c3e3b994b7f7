package t3.utils.explain.render;

import org.eclipse.swt.graphics.Point;

import t3.utils.n.a.canvas.DrawingContext;

/**
 * An area of the picture that was hit.
 */
public abstract class HitBase {

    /** The hit point relative to the given node. */
    public abstract Point toPoint(DrawingContext context);
}
