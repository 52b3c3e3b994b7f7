package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.utils.document.FieldType;

/**
 * The type of one object field; it holds the object's fields. Each object field has its own
 * instance.
 */
public class ObjectColumnType extends MaskStrategy {

    private final List<ExportField> fields = new ArrayList<>();

    public ObjectColumnType() {
        // Every instance has this name and FieldType. Instances differ only by their fields.
        super("Object", FieldType.DOCUMENT);
    }

    public List<ExportField> getFields() {
        return Collections.unmodifiableList(fields);
    }

    /**
     * Package-private, so fields are added only from within the model package.
     */
    void addField(ExportField field) {
        fields.add(field);
    }
}
