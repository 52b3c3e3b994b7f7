package t3.analysis.model;

import java.util.ArrayList;
import java.util.List;

import app.utils.document.FieldType;

/**
 * The array values of a field: a field per array position (unless elements are omitted) and one
 * field that gathers the elements of every position.
 */
public class ArrayField extends FieldElement {

    private static final long serialVersionUID = 1L;

    private final List<AnalysisField> arrayElements = new ArrayList<>();
    private final AnalysisField elementType;

    public ArrayField(AnalysisField field, FieldType type) {
        super(field, type);
        // The "[]" field gathers the elements of every position. Its parent is the array field,
        // not this element.
        elementType = new AnalysisField(field, "[]", false, field.getModel());
        elementType.setTreeParent(this);
    }

    @Override
    void record(Object value, int document, boolean omitElements) {
        // The array itself counts as one value of this type before its elements are recorded.
        super.record(value, document, omitElements);
        // A value that is not a List is only counted.
        if (!(value instanceof List)) {
            return;
        }
        List<?> list = (List<?>) value;
        for (int i = 0; i < list.size(); i++) {
            elementType.record(list.get(i), document, omitElements);
            if (omitElements) {
                continue;
            }
            // Position fields are created as longer arrays appear and are numbered from 1. Arrays
            // [a] then [b, c] give fields "1" and "2", with "1" recorded twice.
            if (arrayElements.size() <= i) {
                AnalysisField element = new AnalysisField(getField(), String.valueOf(i + 1), true, getField().getModel());
                element.setTreeParent(this);
                arrayElements.add(element);
            }
            arrayElements.get(i).record(list.get(i), document, omitElements);
        }
    }

    /** A field per array position, first position first. */
    public List<AnalysisField> getArrayElements() {
        // A copy, so callers cannot change the positions.
        return new ArrayList<>(arrayElements);
    }

    /** All elements of the arrays, whatever their position. */
    public AnalysisField getElementType() {
        return elementType;
    }

    @Override
    public boolean hasChildNodes() {
        // Only position fields count. With elements omitted, the node shows no children even
        // though the "[]" field holds values.
        return !arrayElements.isEmpty();
    }
}
