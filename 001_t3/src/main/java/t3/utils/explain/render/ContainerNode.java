package t3.utils.explain.render;

import org.eclipse.swt.graphics.Rectangle;

/**
 * A node that holds the nodes of a picture area.
 */
public class ContainerNode extends Node {

    public ContainerNode() {
        // A container has no parent, so its position and context are its own.
        super(null);
    }

    public void add(Node n) {
        addChild(n);
    }

    /** Makes the area as large as its nodes plus the margin on the right and at the bottom. */
    public void fitChildren(int margin) {
        // Child positions are relative to this node, so the left and top margins come from where
        // the children were placed. Example: right edges of 40 and 90 with a margin of 10 give a
        // width of 100. With no children the size is just the margin.
        int w = 0;
        int h = 0;
        for (Object o : getChildren()) {
            Node n = (Node) o;
            w = Math.max(w, n.getRight());
            h = Math.max(h, n.getBottom());
        }
        setWidth(w + margin);
        setHeight(h + margin);
    }

    /** The deepest node under the root that contains the point (picture coordinates); null if none. */
    public Node findNode(Node root, int x, int y) {
        // Bounds are compared in picture coordinates at every level. The first child in insertion
        // order that contains the point is searched further, and its deepest match wins over the
        // child itself.
        for (Object o : root.getChildren()) {
            Node child = (Node) o;
            Rectangle r = child.getBounds();
            if (r.contains(x, y)) {
                Node inner = findNode(child, x, y);
                return inner != null ? inner : child;
            }
        }
        return null;
    }
}
