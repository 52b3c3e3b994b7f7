/*
 * Walks a node tree depth-first and passes each node that can draw itself to the subclass,
 * together with its position in the picture. beginPainting and endPainting bracket every walk, so
 * a subclass can set up and release its drawing resources there.
 */
package t3.utils.explain.render;

import org.eclipse.swt.graphics.Point;

import t3.utils.n.a.canvas.DrawingContext;
import t3.utils.queryplan.render.TextWriter;

/**
 * Paints the nodes of a picture: every node that draws itself, parents before their children.
 */
public abstract class Painter {

    private TextWriter context;

    public TextWriter getContext() {
        return context;
    }

    public void setContext(TextWriter context) {
        this.context = context;
    }

    public abstract void beginPainting();

    public abstract void endPainting();

    public abstract void renderTo(DrawingContext src, Point pos);

    public abstract HitBase hitFor(Node n);

    /**
     * The root itself is never rendered; only its descendants are.
     */
    public void paint(Node root) {
        beginPainting();
        paintChildren(root);
        endPainting();
    }

    private void paintChildren(Node node) {
        for (Object o : node.getChildren()) {
            Node child = (Node) o;
            // A node with zero width or height is not drawn, but its children are still visited,
            // so an empty-sized group can hold visible nodes.
            if (child instanceof DrawingContext && child.getWidth() > 0 && child.getHeight() > 0) {
                // The absolute position adds up the offsets of all parents, so nested nodes land
                // in picture coordinates.
                renderTo((DrawingContext) child, child.getAbsolutePosition());
            }
            paintChildren(child);
        }
    }
}
