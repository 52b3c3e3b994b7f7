package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;

/**
 * A field of a sampled collection: its name, the kind of its values and, for objects and arrays,
 * its own fields. A virtual field is one the user added that the sample did not contain.
 */
public class ExportField {

    private final ExportField parent;
    private final String name;
    private final ColumnType type;
    private final boolean virtual;
    private final List<ExportField> children = new ArrayList<>();
    private ExportFieldSource source;

    public ExportField(ExportField parent, String name, ColumnType type) {
        this(parent, name, type, false);
    }

    public ExportField(ExportField parent, String name, ColumnType type, boolean virtual) {
        this.parent = parent;
        this.name = name;
        this.type = type;
        this.virtual = virtual;
    }

    /**
     * The kind of value of a document field, by its field type. Objects get a type of their own
     * that collects their fields.
     *
     * @param elementType for an array field, give the kind of its first element instead of the
     *        array kind
     */
    public static ColumnType columnTypeOf(DocumentField field, boolean elementType) {
        FieldType fieldType = field.getFieldType();
        // A field without a field type gets ANY.
        if (fieldType == null) {
            return ColumnTypes.ANY;
        }
        switch (fieldType) {
            case STRING:
                return ColumnTypes.STRING;
            case NUMBER_INT:
                return ColumnTypes.INT;
            case NUMBER_LONG:
                return ColumnTypes.LONG;
            case NUMBER:
                return ColumnTypes.DOUBLE;
            case NUMBER_DECIMAL:
                return ColumnTypes.DECIMAL;
            case DATE:
                return ColumnTypes.DATE;
            case OBJECT_ID:
                return ColumnTypes.OBJECT_ID;
            case BOOLEAN:
                return ColumnTypes.BOOLEAN;
            case OBJECT:
            case DOCUMENT:
                // Each object field gets a new instance, because the type collects that field's
                // children.
                return new ObjectColumnType();
            case ARRAY:
            case ARRAY_DOCUMENT:
                // Used only with elementType and at least one element; an empty array keeps the
                // array type. Example: for [1, "a"] it gives INT, the kind of 1 alone.
                if (elementType && !field.getChildren().isEmpty()) {
                    // false here means an array of arrays gives the array type for the element,
                    // not one level deeper.
                    return columnTypeOf((DocumentField) field.getChildren().get(0), false);
                }
                // Every array field gets the same single instance, so arrays compare by identity.
                return ExportFieldCatalog.arrayType();
            default:
                return ColumnTypes.ANY;
        }
    }

    /** The source of the root field this field belongs to. */
    public ExportFieldSource getSource() {
        // Walks up to the root, so every field of one tree shares the root's source.
        if (parent != null) {
            return parent.getSource();
        }
        // Made on the first call and kept, so later calls return the same source.
        if (source == null) {
            source = new ExportFieldSource(this);
        }
        return source;
    }

    public ExportField getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public ColumnType getType() {
        return type;
    }

    public ColumnType getColumnType() {
        return type;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public List<ExportField> getChildren() {
        // A read-only view; children change only through addChild, which keeps the object type in
        // step.
        return Collections.unmodifiableList(children);
    }

    /**
     * Adds a field below this one; an object's type learns the field too.
     */
    public void addChild(ExportField child) {
        children.add(child);
        // Keeps an object's type in step with its fields; other types hold no fields.
        if (type instanceof ObjectColumnType) {
            ((ObjectColumnType) type).addField(child);
        }
    }

    @Override
    public String toString() {
        // The dotted path from the root: "city" under "address" under root "doc" gives
        // doc.address.city.
        return parent == null ? name : parent + "." + name;
    }
}
