package t3.eldanex.app.reschema.transform;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bson.Document;

import app.utils.document.RootDocument;
import t3.eldanex.reschema.CollectionRef;
import t3.eldanex.ui.reschema.transform.TransformResult;
import t3.utils.bson2.BsonConverter;

/**
 * Sets a foreign key field to the integer generated for the source document, so every document
 * built from the same source document, in whichever target collection, gets the same key. Keys
 * are not numbered again for a new run, so units running at the same time cannot mix up their links.
 */
public class ForeignKeyTransformation extends Transformation {

    /** Keys of the most recent source documents; older entries are dropped. */
    private static final int MAX_KEYS = 100_000;
    /**
     * Insertion order is kept, so the entry dropped is the key given out longest ago. A source
     * seen again after its entry was dropped gets a new key.
     */
    private static final Map<Object, Integer> KEYS = new LinkedHashMap<Object, Integer>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Object, Integer> eldest) {
            return size() > MAX_KEYS;
        }
    };
    /**
     * Starts at 1 and keeps counting across runs and instances; it is never reset.
     */
    private static int nextKey = 1;

    private final String targetPath;
    private final CollectionRef related;

    public ForeignKeyTransformation(CollectionRef collection, String targetPath, CollectionRef related) {
        super(collection);
        this.targetPath = targetPath;
        this.related = related;
    }

    /**
     * Synchronized because KEYS and nextKey are shared by every instance and thread.
     */
    static synchronized int keyFor(RootDocument source) {
        Object id = source.getIdValue();
        // Without an id value, the whole document content is the identity, so equal documents
        // without an id share one key.
        Object identity = id != null ? id : BsonConverter.toDocument(source);
        Integer key = KEYS.get(identity);
        if (key == null) {
            key = nextKey++;
            KEYS.put(identity, key);
        }
        return key;
    }

    @Override
    public TransformResult apply(RootDocument target, RootDocument source, Consumer<String> log) {
        Document doc = BsonConverter.toDocument(target);
        setByPath(doc, targetPath, keyFor(source));
        replaceContent(target, doc);
        return unchanged(target);
    }

    @Override
    public String getDescription() {
        return "Set " + targetPath + " to the key linking " + (related == null ? "" : related.getDisplayName());
    }

    @Override
    public Transformation copy() {
        return new ForeignKeyTransformation(collection, targetPath, related);
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("targetPath", targetPath);
        map.put("related", related == null ? null : related.toMap());
        return map;
    }

    static ForeignKeyTransformation read(CollectionRef ref, Map map) {
        Map rel = (Map) map.get("related");
        return new ForeignKeyTransformation(ref, (String) map.get("targetPath"), rel == null ? null : CollectionRef.fromMap(rel));
    }
}
