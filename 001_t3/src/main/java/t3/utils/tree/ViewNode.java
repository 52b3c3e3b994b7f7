/*
 * Tree node for a view: it holds the ViewDefinition it was built from, or a new one carrying only
 * the name. Each constructor adds the node to its FunctionsFolder parent, and collectDetails
 * reports 'view on: ' followed by the source name when one is set.
 */
package t3.utils.tree;

import java.util.function.Consumer;

import app.utils.connman.ViewDefinition;
import t3.utils.tree.folders.FunctionsFolder;

public class ViewNode extends CollectionItemNode
{
    protected final ViewDefinition definition;

    /**
     *
     * Create a new node with a view definition
     */
    public ViewNode(ViewDefinition node, FunctionsFolder parent)
    {
        super(node.name, parent);
        definition = node;
        parent.addChild(this);
    }

    public ViewNode(String name, FunctionsFolder parent)
    {
        super(name, parent);
        // Only the name is filled in; viewOn is left as the new definition has it.
        definition = new ViewDefinition();
        definition.name = name;
        parent.addChild(this);
    }

    public ViewDefinition getConnectionNode()
    {
        return definition;
    }

    /** The view's definition: see {@link #getConnectionNode()}. */
    public ViewDefinition getViewDefinition()
    {
        return getConnectionNode();
    }

    public String getViewName()
    {
        return getName();
    }

    @Override
    public boolean isView()
    {
        return true;
    }

    @Override
    public void collectDetails(Consumer consumer, boolean forParent)
    {
        String type = "view on: ";
        // When viewOn is null, the prefix 'view on: ' is passed on alone.
        if (definition.viewOn != null)
        {
            type += definition.viewOn;
        }
        consumer.accept(type);
    }
}
