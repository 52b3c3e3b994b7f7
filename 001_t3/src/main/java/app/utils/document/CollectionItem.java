/*
 * A composite node that keeps its children in an ArrayList held in value, in insertion order.
 * Every add or replace goes through code that points the child's parent at this node and copies
 * this node's root and container to it. A lazily built, comparator-sorted array backs the sorted
 * views, and every change to the list clears it. The sibling lookups walk either the insertion
 * order or that sorted array.
 */
package app.utils.document;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectionItem extends CompositeField {

    /**
     * Null means stale; getSortedChildren and nextSortedSibling rebuild it on demand, and each
     * mutator sets it back to null.
     */
    protected DocumentField[] sortedCache = null;

    protected FieldComparator comparator = new FieldComparator();

    public CollectionItem(String name) {
        super(name, FieldType.OBJECT);
        this.value = new ArrayList();
    }

    public CollectionItem(DocumentField parent, String name) {
        super(parent, name, FieldType.OBJECT);
        this.value = new ArrayList();
    }


    /**
     * copy constructor
     */
    public CollectionItem(CollectionItem other) {
        super(other);
        // This points at the same sorted array and comparator instance as the source node, not
        // fresh ones.
        this.sortedCache = other.sortedCache;
        this.comparator = other.comparator;
    }

    public void append(DocumentField c) {
        // Appending is an insert at the current size, so it gets the same re-parenting and cache
        // reset.
        insert(((ArrayList) this.value).size(), c);
    }

    public void insert(int location, DocumentField c) {
        c.parent = this;
        c.root = this.root;
        // The child gets this node's enclosing array reference, not this node, so nesting under an
        // object keeps the outer ArrayValue.
        c.container = container;
        ((ArrayList) this.value).add(location, c);
        sortedCache = null;
    }

    public boolean replace(DocumentField source, DocumentField newChild) {
        List l = (ArrayList) this.value;
        int n = l.size();
        for (int i = 0; i < n; i++) {
            DocumentField fi = (DocumentField) l.get(i);
            // Matches by identity, and only the first occurrence is replaced.
            if (fi == source) {
                newChild.parent = this;
                newChild.root = root;
                newChild.container = container;
                sortedCache = null;
                l.set(i, newChild);
                return true;
            }
        }
        return false;
    }

    public boolean removeChild(DocumentField c) {
        // The cache is cleared even when c is absent; ArrayList.remove compares with equals and
        // removes only the first match.
        sortedCache = null;
        return ((ArrayList) this.value).remove(c);
    }

    public boolean removeByName(String name) {
        List l = (ArrayList) this.value;
        int n = l.size();
        for (int i = 0; i < n; i++) {
            DocumentField fi = (DocumentField) l.get(i);
            if (fi.getName().equals(name)) {
                l.remove(i);
                sortedCache = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null both for a missing child and for a child whose value is null.
     */
    public Object getValueByName(String name) {
        DocumentField c = getChild(name);
        if (null == c) {
            return null;
        } else {
            return c.getValue();
        }
    }

    @Override
    public void addField(DocumentField c) {
        append(c);
    }

    @Override
    public List getChildren() {
        return (List) value;
    }

    public DocumentField[] getSortedChildren() {
        if (sortedCache == null) sortChildren();
        return sortedCache;
    }

    protected void sortChildren() {
        sortedCache = new DocumentField[0];
        // Passing a zero-length typed array makes toArray allocate a DocumentField array of the
        // list's size. Arrays.sort on objects is stable, so children the comparator ranks equal
        // keep their list order.
        sortedCache = (DocumentField[]) ((ArrayList) value).toArray(sortedCache);
        Arrays.sort(sortedCache, comparator);
    }

    @Override
    public boolean hasChildren() {
        return !((ArrayList) this.value).isEmpty();
    }

    public int childCount() {
        return ((ArrayList) value).size();
    }

    @Override
    public DocumentField getChild(String name) {
        List<DocumentField> l = (ArrayList) value;
        for (DocumentField dc : l) {
            // The first child with the name wins; later children with the same name cannot be
            // reached here.
            if (dc.name.equals(name))
                return dc;
        }
        return null;
    }

    /**
     * Returns the child after c. If c is last, it returns the child before it. If c is absent, it
     * returns the last child, and it returns this node when the list is empty or holds only c. For
     * example, with [a, b, c], b gives c, c gives b and an absent x gives c.
     */
    public DocumentField nextSibling(DocumentField c) {
        final List<DocumentField> l = (ArrayList) value;
        boolean found = false;
        DocumentField sibling = this;
        for (DocumentField dc : l) {
            if (found) {
                sibling = dc;
                break;
            } else {
                if (dc == c) {
                    found = true;
                    continue;
                } else {
                    sibling = dc;
                }
            }
        }
        return sibling;
    }

    /**
     * Returns the child before c. If c is first, it returns the child after c. If c is the only
     * child or the list is empty, it returns this node. If c is absent, it returns the first child.
     */
    public DocumentField prevSibling(DocumentField c) {
        final List<DocumentField> l = (ArrayList) value;
        int i = l.indexOf(c);
        if (i > 0) return l.get(i - 1);
        if (i == 0) return l.size() > 1 ? l.get(1) : this;
        return l.isEmpty() ? this : l.get(0);
    }

    public DocumentField nextSortedSibling(DocumentField c) {
        // Uses the same rules as nextSibling, applied to comparator order instead of insertion
        // order.
        if (sortedCache == null) sortChildren();
        boolean found = false;
        DocumentField sibling = this;
        for (int i = 0; i < sortedCache.length; i++) {
            DocumentField dc = sortedCache[i];
            if (found) {
                sibling = dc;
                break;
            } else {
                if (dc == c) {
                    found = true;
                    continue;
                } else {
                    sibling = dc;
                }
            }
        }
        return sibling;
    }

    public boolean hasChild(String name) {
        return getChild(name) != null;
    }

    public void setMatchModeRecursive(DiffStatus match) {
        // Sets this node's own mode first, then recurses into each child.
        super.setMatchModeRecursive(match);
        List l = (ArrayList) value;
        for (Object o : l) {
            ((DocumentField) o).setMatchModeRecursive(match);
        }
    }

    public String toString() {
        // Ephemeral children are left out of the count shown.
        int n = 0;
        for (Object o : ((List) value)) {
            DocumentField c = (DocumentField) o;
            if (!c.isEphemeral()) n++;
        }
        return "{ " + n + " fields }";
    }

    /**
     * Deep copy that carries the name, the field type and a copy of each child. Appending
     * re-parents each copy to the new node, whose own parent and root are left unset.
     */
    public DocumentField copy() {
        CollectionItem cp = new CollectionItem(name);
        cp.setFieldType(getFieldType());
        for (Object c : getChildren()) {
            cp.append(((DocumentField) c).copy());
        }
        return cp;
    }
}
