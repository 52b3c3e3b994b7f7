package t3.utils.explain.render;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import t3.utils.queryplan.render.RenderedText;
import t3.utils.queryplan.render.TextWriter;

/**
 * A node of the plan picture. Its position is relative to its parent node (to the picture for a
 * node without one); its children are drawn over it.
 */
public abstract class Node {

    private final Node parent;
    private final List<Node> children = new ArrayList<>();
    private TextWriter context;
    private int x;
    private int y;
    private int width;
    private int height;
    private TooltipInfo info;

    protected Node(Node parent) {
        this.parent = parent;
    }

    public Node getParentNode() {
        return parent;
    }

    /** The rendering this node belongs to; a node without its own takes its parent's. */
    public TextWriter getContext() {
        // Follows the parent chain, and returns null when no node up to the root has a context.
        if (context == null && parent != null) {
            return parent.getContext();
        }
        return context;
    }

    public void setContext(TextWriter context) {
        this.context = context;
    }

    public void addChild(Node n) {
        children.add(n);
    }

    /**
     * This is the live list, so adding to it adds a child without going through addChild.
     */
    public List getChildren() {
        return children;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRight() {
        return getX() + getWidth();
    }

    public int getBottom() {
        return getY() + getHeight();
    }

    /** The position in the picture, adding up the positions of the parents. */
    public Point getAbsolutePosition() {
        // Walks up to the root on every call, so the cost grows with depth. A change to any
        // parent's position shows up at once.
        Point p = parent == null ? new Point(0, 0) : parent.getAbsolutePosition();
        return new Point(p.x + getX(), p.y + getY());
    }

    /** The node's area in the picture. */
    public Rectangle getBounds() {
        Point p = getAbsolutePosition();
        return new Rectangle(p.x, p.y, getWidth(), getHeight());
    }

    public TooltipInfo getInfo() {
        return info;
    }

    public void setInfo(TooltipInfo info) {
        this.info = info;
    }

    /** The text that explains the node; null when there is none. */
    public RenderedText renderView() {
        return null;
    }

    /** Passes a click (relative to this node) on to the child under it. */
    public void handleClick(Point p) {
        for (Object o : children) {
            Node child = (Node) o;
            // The test uses the child's position relative to this node, with the right and bottom
            // edges excluded. The first child in insertion order wins, and a point that is on no
            // child is dropped.
            if (p.x >= child.getX() && p.x < child.getRight() && p.y >= child.getY() && p.y < child.getBottom()) {
                // The point is moved into the child's own coordinates before it is passed on.
                child.handleClick(new Point(p.x - child.getX(), p.y - child.getY()));
                return;
            }
        }
    }
}
