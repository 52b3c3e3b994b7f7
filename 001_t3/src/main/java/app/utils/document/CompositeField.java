package app.utils.document;

import java.util.List;

/**
 * A field that holds other fields: objects (CollectionItem) and arrays (ArrayValue).
 */
public abstract class CompositeField extends DocumentField {

    public CompositeField(String name, FieldType type) {
        super(name, type);
    }

    public CompositeField(DocumentField parent, String name, FieldType type) {
        super(parent, name, type);
    }

    /**
     * copy constructor
     */
    public CompositeField(CompositeField other) {
        super(other);
    }

    public abstract void addField(DocumentField field);

    @Override
    public abstract List getChildren();

    public List<DocumentField> getFields() {
        return getChildren();
    }

    /**
     * Every field under this one, at any depth, in pre-order.
     */
    public List getAllFields() {
        List all = getDescendants();
        // getDescendants puts this field first (pre-order), so dropping index 0 leaves only the
        // fields under it.
        all.remove(0);
        return all;
    }

    /**
     * The child named key or, failing that, the field at the dotted path key (such as "a.b.0").
     */
    public DocumentField getField(String key) {
        DocumentField child = getChild(key);
        // A direct child whose name itself contains dots wins over reading the key as a path.
        return child != null ? child : resolveDotted(key);
    }

    @Override
    public void setMatchModeRecursive(DiffStatus match) {
        // This field's status is set first, then each child's, so the whole subtree ends with the
        // same status.
        super.setMatchModeRecursive(match);
        for (Object o : getChildren()) {
            ((DocumentField) o).setMatchModeRecursive(match);
        }
    }
}
