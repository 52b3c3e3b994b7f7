/*
 * Adapts the document tree to Guava's TreeTraverser, with getChildren supplying each node's
 * children, as used by the pre-order walk in getDescendants.
 */
package app.utils.document;

import com.google.common.collect.TreeTraverser;

class DocFieldTraverser extends TreeTraverser {

    final DocumentField root;

    DocFieldTraverser(DocumentField root) {
        this.root = root;
    }

    public Iterable childrenOf(DocumentField field) {
        return field.getChildren();
    }

    @Override
    public Iterable children(Object o) {
        return childrenOf((DocumentField) o);
    }
}
