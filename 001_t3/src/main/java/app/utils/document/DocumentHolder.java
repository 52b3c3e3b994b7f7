/*
 * Holds a single CollectionItem as its root. asList wraps that root in a new one-element list on
 * every call.
 */
package app.utils.document;

import java.util.ArrayList;
import java.util.List;

public class DocumentHolder {

    public DocumentHolder(CollectionItem root) {
        this.root = root;
    }

    private CollectionItem root;

    public CollectionItem getRoot() {
        return root;
    }

    public void setRoot(CollectionItem root) {
        this.root = root;
    }

    public List asList() {
        final ArrayList objects = new ArrayList();
        objects.add(root);
        return objects;
    }
}
