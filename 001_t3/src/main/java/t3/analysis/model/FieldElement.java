package t3.analysis.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.utils.document.FieldType;
import t3.report.model.event.ChartListener;

/**
 * The values of one type that a field had.
 */
public class FieldElement extends AnalysisNode {

    private static final long serialVersionUID = 1L;

    private final AnalysisField field;
    private final FieldType type;
    private ObjectField objectField;
    private long count;
    private long documentCount;
    /**
     * Starts below every document index, so document 0 is counted.
     */
    private int lastDocument = -1;
    /**
     * Not saved with the analysis. After load it stays null until addListener is called.
     */
    private transient List<ChartListener> listeners;

    public FieldElement(AnalysisField field, FieldType type) {
        this.field = field;
        this.type = type;
        // Only the Object type keeps the fields of its values.
        if (type == FieldType.OBJECT) {
            objectField = new ObjectField(field);
        }
    }

    void record(Object value, int document, boolean omitElements) {
        count++;
        // Counts each document once, however often the type occurs in it. Three matching array
        // elements in one document give count 3 but documentCount 1. This relies on documents
        // being recorded one after another in rising order.
        if (lastDocument != document) {
            lastDocument = document;
            documentCount++;
        }
        // An Object-typed value that is not a Map is counted but not searched for fields.
        if (objectField != null && value instanceof Map) {
            objectField.record((Map<?, ?>) value, document, omitElements);
        }
    }

    public AnalysisField getField() {
        return field;
    }

    public FieldType getType() {
        return type;
    }

    public String getTypeName() {
        return type.toString();
    }

    /** The fields of the object values, for the Object type; null otherwise. */
    public ObjectField getObjectField() {
        return objectField;
    }

    public long getCount() {
        return count;
    }

    /** The share of the field's values that have this type. */
    public double getProbability() {
        // The denominator is the field's values of every type.
        return AnalysisField.ratio(count, field.getCount());
    }

    /** The share of the analysed documents with a value of this type at the field's path. */
    public double getDocumentProbability() {
        // The denominator is every processed document, including those without this field.
        return AnalysisField.ratio(documentCount, field.getModel().getProcessedCount());
    }

    @Override
    public AnalysisNode getParentNode() {
        return field;
    }

    @Override
    public boolean hasChildNodes() {
        return false;
    }

    @Override
    public String getDisplayName() {
        return getTypeName();
    }

    /** Registers a listener for the chart events of this element's values. */
    public void addListener(ChartListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }
}
