package t3.eldanex.app.reschema.transform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bson.Document;

import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import t3.eldanex.reschema.CollectionRef;
import t3.eldanex.ui.reschema.transform.TransformResult;
import t3.utils.bson2.BsonConverter;

/**
 * One step of building a target document of a reschema project. A step gets the target document
 * built so far and the source document, and returns the documents of its collection afterwards.
 */
public abstract class Transformation {

    protected final CollectionRef collection;

    protected Transformation(CollectionRef collection) {
        this.collection = collection;
    }

    public CollectionRef getCollection() {
        return collection;
    }

    public CollectionRef getCollectionRef() {
        return collection;
    }

    /**
     * Runs the step on target (changed in place unless the step makes new documents) with the
     * values of source; messages about values that could not be converted go to log.
     */
    public abstract TransformResult apply(RootDocument target, RootDocument source, Consumer<String> log);

    /**
     * Callers use this entry point; it only delegates to apply.
     */
    public TransformResult execute(RootDocument target, RootDocument source, Consumer<String> log) {
        return apply(target, source, log);
    }

    /**
     * Called once before a run over all source documents.
     */
    public void prepare() {
    }

    public abstract String getDescription();

    public abstract Transformation copy();

    public Map toMap() {
        Map map = new HashMap();
        // fromMap matches on the simple class name, so renaming a subclass stops saved maps from
        // being read.
        map.put("type", getClass().getSimpleName());
        map.put("collection", collection.toMap());
        return map;
    }

    /**
     * Only the three names below are known; any other type ends in IllegalArgumentException.
     */
    public static Transformation fromMap(Map map) {
        String type = (String) map.get("type");
        CollectionRef ref = CollectionRef.fromMap((Map) map.get("collection"));
        if ("ForeignKeyTransformation".equals(type)) {
            return ForeignKeyTransformation.read(ref, map);
        }
        if ("UnwindTransformation".equals(type)) {
            return UnwindTransformation.read(ref, map);
        }
        if ("FieldTransformation".equals(type)) {
            return FieldTransformation.read(ref, map);
        }
        throw new IllegalArgumentException("Unknown transformation type: " + type);
    }

    protected TransformResult unchanged(RootDocument target) {
        // A mutable list holding just the target, which stays the step's only document.
        List<RootDocument> list = new ArrayList<>();
        list.add(target);
        return new TransformResult(collection, list);
    }

    /**
     * Replaces the fields of target by those of the given BSON document.
     */
    protected static void replaceContent(RootDocument target, Document content) {
        // A copy is iterated so removing children does not change the list being walked.
        for (Object c : new ArrayList(target.getChildren())) {
            target.removeChild((DocumentField) c);
        }
        RootDocument fresh = BsonConverter.toRootField(content);
        // Likewise, fresh's children are appended to target one by one from a copy of the list.
        for (Object c : new ArrayList(fresh.getChildren())) {
            target.append((DocumentField) c);
        }
    }

    /**
     * Value at a dotted path; array elements are addressed by index. Returns MISSING when a part
     * of the path does not exist.
     */
    protected static Object getByPath(Object root, String path) {
        Object current = root;
        // An empty or null path means the root itself, so a whole unwound element can be read.
        if (path == null || path.isEmpty()) {
            return current;
        }
        // Every dot splits the path, so a key containing a dot cannot be addressed. For example,
        // "a.0.b" reads key a, then element 0, then key b.
        for (String part : path.split("\\.")) {
            if (current instanceof Map) {
                Map m = (Map) current;
                // containsKey rather than get, so a present null is returned as null, not MISSING.
                if (!m.containsKey(part)) {
                    return MISSING;
                }
                current = m.get(part);
            } else if (current instanceof List) {
                List l = (List) current;
                int index;
                try {
                    index = Integer.parseInt(part);
                } catch (NumberFormatException e) {
                    return MISSING;
                }
                if (index < 0 || index >= l.size()) {
                    return MISSING;
                }
                current = l.get(index);
            } else {
                // A scalar or null met before the path ends means the path does not exist.
                return MISSING;
            }
        }
        return current;
    }

    /**
     * Sets a value at a dotted path, creating the missing objects on the way. Inside an array the
     * part is the element index; an index past the end appends.
     */
    protected static void setByPath(Document root, String path, Object value) {
        String[] parts = path.split("\\.");
        Object current = root;
        for (int i = 0; i < parts.length; i++) {
            boolean last = i == parts.length - 1;
            String part = parts[i];
            if (current instanceof Map) {
                Map m = (Map) current;
                if (last) {
                    m.put(part, value);
                    return;
                }
                Object next = m.get(part);
                // A scalar or null on the way is overwritten by a new object.
                if (!(next instanceof Map) && !(next instanceof List)) {
                    next = new Document();
                    m.put(part, next);
                }
                current = next;
            } else if (current instanceof List) {
                List l = (List) current;
                int index;
                try {
                    index = Integer.parseInt(part);
                } catch (NumberFormatException e) {
                    // A non-numeric part inside an array appends a new element. For example,
                    // "tags.x" on ["a"] gives ["a", value].
                    index = l.size();
                }
                // An index past the end appends at the end, not at that index. "2" on an empty
                // list therefore lands at position 0.
                Object next = index < l.size() ? l.get(index) : null;
                if (last) {
                    next = value;
                } else if (!(next instanceof Map) && !(next instanceof List)) {
                    next = new Document();
                }
                if (index < l.size()) {
                    l.set(index, next);
                } else {
                    l.add(next);
                }
                if (last) {
                    return;
                }
                current = next;
            } else {
                return;
            }
        }
    }

    /**
     * Marks a path that does not exist. It is compared by identity, so it never equals a stored
     * null.
     */
    protected static final Object MISSING = new Object();
}
