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
        all.remove(0);
        return all;
    }

    public DocumentField getField(String key) {
        return getChild(key);
    }

    @Override
    public void setMatchModeRecursive(DiffStatus match) {
        super.setMatchModeRecursive(match);
        for (Object o : getChildren()) {
            ((DocumentField) o).setMatchModeRecursive(match);
        }
    }
}
