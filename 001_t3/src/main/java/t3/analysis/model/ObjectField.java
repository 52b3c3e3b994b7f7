/*
 * Feeds each key/value pair of an object value into the AnalysisField for that key. Repeated keys
 * across documents therefore share one field, whose counts keep growing.
 */
package t3.analysis.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields found in the object instances of one field, in the order they were first seen.
 */
public class ObjectField extends AnalysisNode {

    private static final long serialVersionUID = 1L;

    private final AnalysisField owner;
    private final Map<String, AnalysisField> fields = new LinkedHashMap<>();

    public ObjectField(AnalysisField owner) {
        this.owner = owner;
    }

    /** The field whose object values these fields belong to. */
    public AnalysisField getOwner() {
        return owner;
    }

    public boolean isRoot() {
        // A missing owner is also treated as the root.
        return owner == null || owner.isRoot();
    }

    public Collection<AnalysisField> getFields() {
        return new ArrayList<>(fields.values());
    }

    public AnalysisField getField(String name) {
        return fields.get(name);
    }

    void record(Map<?, ?> value, int document, boolean omitElements) {
        for (Map.Entry<?, ?> entry : value.entrySet()) {
            // Keys are turned into text with String.valueOf, so a null key becomes the field named
            // "null".
            String name = String.valueOf(entry.getKey());
            // New fields take the owner as their parent, not this node, so their paths build on
            // the owner's path. Creating a field calls owner.getModel(), so the owner must be
            // non-null here.
            fields.computeIfAbsent(name, n -> new AnalysisField(owner, n, false, owner.getModel()))
                    .record(entry.getValue(), document, omitElements);
        }
    }

    @Override
    public AnalysisNode getParentNode() {
        return owner;
    }

    @Override
    public boolean hasChildNodes() {
        return !fields.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return owner == null ? "" : owner.getDisplayName();
    }
}
