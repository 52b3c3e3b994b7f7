/*
 * Holds one field's child window for the tree: the page size, the parent field and the last child
 * shown. DocumentTreeContentProvider keeps one per field and reads getVisibleCount when it pages
 * children.
 */
package app.utils.docsview;

import com.google.common.base.Preconditions;

import t3.utils.appprops.AppProperties;
import app.utils.document.DocumentField;

/**
 * This class records how many children of a field are shown in the tree.
 */
public class PagedChildren {

    private int pageSize;
    private final DocumentField parentNode;
    private DocumentField lastChild;

    public PagedChildren(DocumentField parentNode) {
        Preconditions.checkNotNull(parentNode);

        this.parentNode = parentNode;

        // -1 shows all children
        if (AppProperties.getInstance().getNumChildrenTreeView() == -1) {
            // A setting of -1 makes the page size equal to the child count; with no children that
            // is 0, which becomes 100 below.
            pageSize = parentNode.childCount();
        } else {
            pageSize = AppProperties.getInstance().getNumChildrenTreeView();
        }

        // Any size of zero or less, from an empty parent or from a setting of zero or below other
        // than -1, becomes 100.
        if (pageSize <= 0) {
            pageSize = 100;
        }
    }

    public void growPageSize() {
        // Grows by the configured step, but always by at least 1: size 100 with step 50 becomes
        // 150, and with step -1 it becomes 101.
        pageSize = Math.max(pageSize + 1, pageSize + AppProperties.getInstance().getNumChildrenTreeView());
    }

    public int getRemaining() {
        // Based on the raw child count, not on the filtered list the provider pages.
        return Math.max(0, parentNode.childCount() - getVisibleCount());
    }

    public DocumentField getParentNode() {
        return parentNode;
    }

    public int getVisibleCount() {
        final double error = 1.3;
        // show everything when only a few children would remain hidden
        if (pageSize * error > parentNode.childCount()) {
            return parentNode.childCount();
        }
        return pageSize;
    }

    public DocumentField getLastChild() {
        return lastChild;
    }

    public void setLastChild(DocumentField lastChild) {
        this.lastChild = lastChild;
    }
}
