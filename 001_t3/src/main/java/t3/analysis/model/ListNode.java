/*
 * Groups any objects under a caption in the result tree. The parent is fixed when the node is
 * built, and the items keep the order in which they were added.
 */
package t3.analysis.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A node that groups other nodes under a caption.
 */
public class ListNode extends AnalysisNode {

    private static final long serialVersionUID = 1L;

    private final AnalysisNode parent;
    private final String caption;
    private final List<Object> items = new ArrayList<>();

    public ListNode(AnalysisNode parent, String caption) {
        this.parent = parent;
        this.caption = caption;
    }

    /**
     * Items may be of any type, not only nodes, and duplicates are kept.
     */
    public void add(Object item) {
        items.add(item);
    }

    public Object[] getItems() {
        return items.toArray();
    }

    @Override
    public AnalysisNode getParentNode() {
        return parent;
    }

    @Override
    public boolean hasChildNodes() {
        return !items.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return caption;
    }
}
