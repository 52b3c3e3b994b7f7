/*
 * An unwind step fans one target document out into several. It reads the value at unwindPath in
 * the source document, then makes one copy of the target per array element, or one copy for a
 * single non-null value, and stores the element under ELEMENT_FIELD. FieldTransformation steps
 * marked extracted read their input relative to that field. An instance made by cleanup() instead
 * removes the holder field and returns the target as its only document. toMap and read round-trip
 * every flag, including cleanup.
 */
package t3.eldanex.app.reschema.transform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bson.Document;

import app.utils.document.RootDocument;
import t3.eldanex.reschema.CollectionRef;
import t3.eldanex.ui.reschema.transform.CollectionTransformation;
import t3.eldanex.ui.reschema.transform.TransformResult;
import t3.utils.bson2.BsonConverter;

/**
 * First step of an extracted collection: one document per element of the source array (or one
 * for a source object), each holding its element for the extracted fields to read. The cleanup
 * step, the collection's last, removes the holder again.
 */
public class UnwindTransformation extends CollectionTransformation {

    /**
     * FieldTransformation reads extracted source paths relative to this field, so the name must
     * stay the same in both classes.
     */
    static final String ELEMENT_FIELD = "__unwoundElement";
    /**
     * Only used in descriptions shown to the user.
     */
    static final String ELEMENT_LABEL = "extractedValue";

    private final String unwindPath;
    private final boolean sourceArray;
    private final boolean cleanup;

    public UnwindTransformation(CollectionRef collection, String unwindPath, boolean sourceArray) {
        this(collection, unwindPath, sourceArray, false);
    }

    private UnwindTransformation(CollectionRef collection, String unwindPath, boolean sourceArray, boolean cleanup) {
        super(collection);
        // An empty path makes getByPath return the whole source document, so it becomes the single
        // unwound element.
        this.unwindPath = unwindPath == null ? "" : unwindPath;
        this.sourceArray = sourceArray;
        this.cleanup = cleanup;
    }

    public static UnwindTransformation cleanup(CollectionRef collection) {
        return new UnwindTransformation(collection, "", false, true);
    }

    @Override
    public TransformResult apply(RootDocument target, RootDocument source, Consumer<String> log) {
        List<RootDocument> documents = new ArrayList<>();
        if (cleanup) {
            Document doc = BsonConverter.toDocument(target);
            doc.remove(ELEMENT_FIELD);
            replaceContent(target, doc);
            documents.add(target);
            return new TransformResult(collection, documents);
        }
        // Example: with a source of {tags: ["a", "b"]} and unwindPath "tags", the elements are "a"
        // and "b", which gives two result documents.
        Object value = getByPath(BsonConverter.toDocument(source), unwindPath);
        List elements = new ArrayList();
        if (value instanceof List) {
            elements.addAll((List) value);
        } else if (value != MISSING && value != null) {
            elements.add(value);
        }
        for (Object element : elements) {
            // Each element gets its own top-level document, so putting the element into one copy
            // does not change the others.
            Document doc = new Document(BsonConverter.toDocument(target));
            doc.put(ELEMENT_FIELD, element);
            documents.add(BsonConverter.toRootField(doc));
        }
        return new TransformResult(collection, documents);
    }

    @Override
    public String getDescription() {
        return cleanup ? "Remove " + ELEMENT_LABEL : "Unwind " + unwindPath + " into " + ELEMENT_LABEL;
    }

    @Override
    public Transformation copy() {
        return new UnwindTransformation(collection, unwindPath, sourceArray, cleanup);
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("unwindPath", unwindPath);
        map.put("sourceArray", sourceArray);
        map.put("cleanup", cleanup);
        return map;
    }

    static UnwindTransformation read(CollectionRef ref, Map map) {
        return new UnwindTransformation(ref, (String) map.get("unwindPath"), Boolean.TRUE.equals(map.get("sourceArray")),
                Boolean.TRUE.equals(map.get("cleanup")));
    }
}
