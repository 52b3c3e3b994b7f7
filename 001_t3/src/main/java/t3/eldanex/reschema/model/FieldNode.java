package t3.eldanex.reschema.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.eldanex.app.reschema.transform.Transformation;
import t3.eldanex.reschema.CollectionRef;

/**
 * Node of a reschema target tree. The roots are the target collections (CollectionNode); below
 * them are the fields of the target documents. Children are kept in document order.
 */
public abstract class FieldNode {

    private String name;
    private FieldNode parent;
    /**
     * getChildren returns this live list; adding through addChild or insertChild is what sets the
     * child's parent.
     */
    private final List<FieldNode> children = new ArrayList<>();
    private boolean array;

    protected FieldNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Renames the field; the transformations are built from the tree, so they follow.
     */
    public void rename(String newName) {
        setName(newName);
    }

    public String getDisplayName() {
        return getPath();
    }

    /**
     * Dotted path of the field inside its target document, for example "address.city". The
     * collection node itself has the empty path.
     */
    public String getPath() {
        // A node directly under a collection has just its name; a node with no parent, collection
        // or detached field, has the empty path.
        if (parent == null || parent instanceof CollectionNode) {
            return parent == null ? "" : name;
        }
        return parent.getPath() + "." + name;
    }

    /**
     * Path of the source field the value comes from; empty for nodes without a source.
     */
    public String getSourcePath() {
        return "";
    }

    public FieldNode getParent() {
        return parent;
    }

    public List<FieldNode> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public boolean isArray() {
        return array;
    }

    public void setArray(boolean array) {
        this.array = array;
    }

    public void addChild(FieldNode child) {
        // The child is not taken out of an earlier parent's list; a caller moving a node removes
        // it there first.
        child.parent = this;
        children.add(child);
    }

    public void insertChild(FieldNode child, int index) {
        child.parent = this;
        // index runs from 0 to the current size; anything else throws IndexOutOfBoundsException.
        children.add(index, child);
    }

    public void removeChild(FieldNode child) {
        // The parent is cleared only if the child was in this list and still points here.
        if (children.remove(child) && child.parent == this) {
            child.parent = null;
        }
    }

    public void clearChildren() {
        for (FieldNode c : children) {
            c.parent = null;
        }
        children.clear();
    }

    public CollectionNode getCollectionNode() {
        FieldNode node = this;
        // Walks up to the nearest collection; a collection node returns itself, a node under no
        // collection gives null.
        while (node != null && !(node instanceof CollectionNode)) {
            node = node.parent;
        }
        return (CollectionNode) node;
    }

    public CollectionRef getCollectionRef() {
        CollectionNode node = getCollectionNode();
        // Null for a node under no collection.
        return node == null ? null : node.getCollectionRef();
    }

    /**
     * Adds a target field fed by the given source field, with children for its sub-fields. The
     * array flag comes from the type breakdown of the source path.
     */
    public SourceField addSourceField(Map typeBreakdown, DocumentField source) {
        // The new field starts with the source path and UNKNOWN type, which keeps the source type.
        SourceField field = new SourceField(source.getName(), FieldType.UNKNOWN, source.getPath());
        field.setOriginalSource(source.getPath());
        // The breakdown is keyed by source path, each entry by FieldType. The field is an array
        // when ARRAY is among its types; with no breakdown or no entry the flag stays false.
        Map types = typeBreakdown == null ? null : (Map) typeBreakdown.get(source.getPath());
        if (types != null) {
            field.setArray(types.containsKey(FieldType.ARRAY));
        }
        addChild(field);
        // Sub-fields of the source become children of the new field, recursively.
        for (Object c : source.getChildren()) {
            field.addSourceField(typeBreakdown, (DocumentField) c);
        }
        return field;
    }

    /**
     * Adds this node's transformations, then its children's, in document order.
     */
    void collectTransformations(CollectionRef ref, List<Transformation> list) {
        // The base adds no step; subclasses add their own step and then call this, so a parent's
        // step precedes its children's.
        for (FieldNode c : children) {
            c.collectTransformations(ref, list);
        }
    }

    /**
     * Deep copy without a parent.
     */
    public abstract FieldNode copy();

    protected <T extends FieldNode> T copyChildrenInto(T copy) {
        // Copies the array flag and the children; each subclass copies its own fields before
        // calling this.
        copy.setArray(array);
        for (FieldNode c : children) {
            copy.addChild(c.copy());
        }
        return copy;
    }

    public Map toMap() {
        Map map = new HashMap();
        // fromMap picks the subclass from this simple class name; renaming a class makes saved
        // nodes of it read as SourceField.
        map.put("kind", getClass().getSimpleName());
        map.put("name", name);
        map.put("array", array);
        List list = new ArrayList();
        for (FieldNode c : children) {
            list.add(c.toMap());
        }
        map.put("children", list);
        return map;
    }

    /**
     * Reads a field node written by toMap (not a collection node).
     */
    public static FieldNode fromMap(Map map) {
        String kind = (String) map.get("kind");
        FieldNode node;
        // Any other kind, or none, reads as a SourceField.
        if ("ForeignKeyNode".equals(kind)) {
            node = ForeignKeyNode.read(map);
        } else {
            node = SourceField.read(map);
        }
        node.readChildren(map);
        return node;
    }

    protected void readChildren(Map map) {
        Object arr = map.get("array");
        // A missing or non-Boolean flag reads as false.
        array = arr instanceof Boolean && (Boolean) arr;
        List list = (List) map.get("children");
        // No list means no children.
        if (list != null) {
            for (Object o : list) {
                // Children are always read as field nodes, never as collection nodes.
                addChild(fromMap((Map) o));
            }
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
