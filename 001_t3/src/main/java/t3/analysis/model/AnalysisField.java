package t3.analysis.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import app.utils.document.FieldType;
import t3.utils.bson2.BsonConverter;

/**
 * A field path of the analysed documents, with how often it occurred and the types its values
 * had. The root field stands for the documents themselves; fields found in arrays are named by
 * their 1-based index.
 */
public class AnalysisField extends AnalysisNode {

    private static final long serialVersionUID = 1L;

    private final AnalysisField parent;
    private final String name;
    private final boolean arrayElement;
    private final AnalysisModel model;
    private AnalysisNode treeParent;
    private final Map<FieldType, FieldElement> elements = new LinkedHashMap<>();
    private long count;
    private long documentCount;
    /**
     * This starts at -1 so that the first recorded document is counted.
     */
    private int lastDocument = -1;

    public AnalysisField(AnalysisField parent, String name, boolean arrayElement, AnalysisModel model) {
        this.parent = parent;
        this.name = name;
        this.arrayElement = arrayElement;
        this.model = model;
        // The tree parent starts as the parent field. setTreeParent moves the node in the tree
        // without changing getParent or the path.
        this.treeParent = parent;
    }

    void setTreeParent(AnalysisNode treeParent) {
        this.treeParent = treeParent;
    }

    AnalysisModel getModel() {
        return model;
    }

    /** Counts one value of this field, found in the document with the given number. */
    void record(Object value, int document, boolean omitElements) {
        count++;
        // Several values from one document count once toward documentCount, as long as that
        // document's values are recorded one after another.
        if (lastDocument != document) {
            lastDocument = document;
            documentCount++;
        }
        FieldType type = BsonConverter.typeOf(value);
        FieldElement element = elements.get(type);
        if (element == null) {
            // Elements stay in the order their types were first seen. Array values get an
            // ArrayField.
            element = type == FieldType.ARRAY ? new ArrayField(this, type) : new FieldElement(this, type);
            elements.put(type, element);
        }
        element.record(value, document, omitElements);
    }

    public String getName() {
        return name;
    }

    /** The field holding this one: the object or array it was found in; null for the root. */
    public AnalysisField getParent() {
        return parent;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isArrayElement() {
        return arrayElement;
    }

    /** The 1-based position of an array element field. */
    public String getArrayIndex() {
        return name;
    }

    /**
     * The dotted path of the field; array positions are written 0-based, as queries use them, and
     * the elements of all positions have the array's path.
     */
    public String getPath() {
        if (parent == null) {
            return "";
        }
        if ("[]".equals(name)) {
            // the elements of an array are queried through the array's own path
            return parent.getPath();
        }
        // Array element names are 1-based, so the name "3" gives the path segment "2", as in
        // tags.2.
        String own = arrayElement ? String.valueOf(Integer.parseInt(name) - 1) : name;
        // Children of the root take no leading dot, because the root's path is empty.
        return parent.isRoot() ? own : parent.getPath() + "." + own;
    }

    public Collection<FieldElement> getElements() {
        // This is a copy, so callers cannot change the element map.
        return new ArrayList<>(elements.values());
    }

    public FieldElement getElement(FieldType type) {
        return elements.get(type);
    }

    public boolean isObject() {
        return elements.containsKey(FieldType.OBJECT);
    }

    public ObjectField getObjectField() {
        FieldElement element = elements.get(FieldType.OBJECT);
        return element == null ? null : element.getObjectField();
    }

    /** How many values the field had. */
    public long getCount() {
        return count;
    }

    /** In how many documents the field had a value. */
    public long getDocumentCount() {
        return documentCount;
    }

    /**
     * The share of the parent's object values (of its array values, for an array element) that
     * hold this field.
     */
    public double getPresenceProbability() {
        if (parent == null) {
            return 1.0;
        }
        FieldElement container = parent.getElement(arrayElement ? FieldType.ARRAY : FieldType.OBJECT);
        // With no container element the result is 0. For example, 30 of 40 object values holding
        // the field gives 0.75.
        return ratio(count, container == null ? 0 : container.getCount());
    }

    /** The share of all the parent's values, of any type, that hold this field. */
    public double getPathProbability() {
        if (parent == null) {
            return 1.0;
        }
        // For example, a parent with 50 values, 40 of them objects and 30 holding the field, gives
        // a path probability of 0.6 and a presence of 0.75.
        return ratio(count, parent.getCount());
    }

    /** The share of the analysed documents with a value at this path. */
    public double getDocumentProbability() {
        return ratio(documentCount, model.getProcessedCount());
    }

    static double ratio(long part, long whole) {
        // A zero or negative whole gives 0.0 instead of dividing by it.
        return whole <= 0 ? 0.0 : (double) part / whole;
    }

    @Override
    public AnalysisNode getParentNode() {
        return treeParent;
    }

    @Override
    public boolean hasChildNodes() {
        // An object field has children only when its object has fields; an empty object shows
        // none.
        if (isObject()) {
            ObjectField objectField = getObjectField();
            return objectField != null && objectField.hasChildNodes();
        }
        return !elements.isEmpty();
    }

    @Override
    public String getDisplayName() {
        if (parent == null) {
            return model.getDatabaseName() + "." + model.getCollectionName();
        }
        return arrayElement ? "[" + name + "]" : name;
    }
}
