/*
 * Holds one step's output as a map from target collection to its documents, in the order the
 * collections were put. Both getters return the same live map, so anything a caller puts there
 * changes this result.
 */
package t3.eldanex.ui.reschema.transform;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.utils.document.RootDocument;
import t3.eldanex.reschema.CollectionRef;

/**
 * Documents produced by one transformation step, grouped by the target collection they belong to.
 */
public class TransformResult {

    private final Map<CollectionRef, List<RootDocument>> results = new LinkedHashMap<>();

    public TransformResult() {
    }

    public TransformResult(CollectionRef collection, List<RootDocument> documents) {
        results.put(collection, documents);
    }

    public Map<CollectionRef, List<RootDocument>> getResults() {
        return results;
    }

    public Map<CollectionRef, List<RootDocument>> getResultMap() {
        return results;
    }
}
