/*
 * An abstract factory for the parts of one plan picture. The TextWriter passed to the constructor
 * is the rendering context shared by everything the factory makes. Subclasses create each kind of
 * node, the painter, the list container and the scroll widget. They can pass each part through
 * attach, which stores the context on any Node, Painter or ScrollBase. The node-creating methods
 * take the parent to place the node under, so a node with no context of its own takes its
 * parent's.
 */
package t3.utils.explain.render;

import org.eclipse.swt.widgets.Composite;

import t3.utils.n.a.labels.BaseNode;
import t3.utils.n.a.labels.CountLabel;
import t3.utils.n.a.labels.DocumentNode;
import t3.utils.n.a.labels.DurationLabel;
import t3.utils.n.a.labels.GroupNode;
import t3.utils.n.a.labels.PositionedNode;
import t3.utils.n.a.labels.SourceHolder;
import t3.utils.n.a.labels.SpacerNode;
import t3.utils.n.a.labels.TextLabel;
import t3.utils.queryplan.render.TextWriter;

/**
 * Creates the parts of a plan picture for one rendering; every part is bound to the rendering.
 */
public abstract class FactoryBase {

    private final TextWriter context;

    protected FactoryBase(TextWriter context) {
        this.context = context;
    }

    public TextWriter getContext() {
        return context;
    }

    /** Binds a created node, painter or widget to this rendering and returns it. */
    protected Object attach(Object part) {
        // Only these three types carry a context; any other object is returned unchanged.
        // Returning the argument lets a subclass create, bind and return a part in a single
        // expression.
        if (part instanceof Node) {
            ((Node) part).setContext(context);
        } else if (part instanceof Painter) {
            ((Painter) part).setContext(context);
        } else if (part instanceof ScrollBase) {
            ((ScrollBase) part).setContext(context);
        }
        return part;
    }

    /**
     * Each node is created under the given parent, and its position is relative to that parent.
     */
    public abstract DocumentNode createDocumentNode(Node parent);

    public abstract PositionedNode createPositionedNode(Node parent);

    public abstract GroupNode createGroupNode(Node parent);

    public abstract TextLabel createTextLabelNode(Node parent);

    public abstract SourceHolder createSourceNode(Node parent);

    public abstract SpacerNode createSpacerNode(Node parent);

    public abstract DurationLabel createDurationLabelNode(Node parent);

    public abstract CountLabel createCountLabelNode(Node parent);

    public abstract BaseNode createBaseNode(Node parent);

    /**
     * A ContainerNode always has a null parent, so it is the top of a picture and its position is
     * in picture coordinates.
     */
    public abstract ContainerNode createContainer();

    public abstract Painter createPainter();

    public abstract ListContainer createListContainer();

    /**
     * The scroll widget is placed under an SWT Composite, not under a Node.
     */
    public abstract ScrollBase createScrollBase(Composite parent);
}
