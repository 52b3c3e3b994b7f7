/*
 * Builds paths as chains of nodes linked by parent references. A root node carries only a
 * FieldType, and each child adds a name and an optional type. Every node is created through
 * intern, which looks up an equal node in a bounded Guava cache whose entries expire ten minutes
 * after they are written, so equal paths built close together usually share one object. Equality
 * and hashing cover the root type and the name and type of each element. Element lists, string
 * forms and the untyped variant are derived by walking parent links, and string forms and the
 * untyped variant are memoised per node. Paths are stored as XML through XStream and the converter
 * this class registers.
 */
package app.utils.docsview;

import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import app.utils.document.FieldType;
import t3.utils.Serialization;

/**
 * Represents a path into a document object structure that represents a single selected value.
 *  This may be a property of a nested document or array, or it may be the entire document or collection.
 */
public class ViewLevelPath {

    /**
     * The cache caps the total weight at 64,000,000. A node named "address" weighs 20 + 7 = 27, so
     * roughly 2.37 million such nodes fit before eviction starts.
     */
    private static final Cache pathCache = CacheBuilder.newBuilder()
            .maximumWeight(64000000)
            .weigher((ViewLevelPath key, ViewLevelPath value) -> weigh(key, value))
            .expireAfterWrite(10, TimeUnit.MINUTES)
            .build();

    /**
     * Holds one probe node per thread, which intern reinitialises on every call. The probe is only
     * used as a lookup key: it is never put in the cache and never returned to callers.
     */
    private static final ThreadLocal pathThreadLocal = new ThreadLocal();

    private static int weigh(ViewLevelPath key, ViewLevelPath value) {
        // Only the key's name length counts toward the weight. A root node, whose name is null,
        // weighs 20.
        return 20 + (key.name == null ? 0 : key.name.length());
    }

    /**
     * This must stay below pathCache and pathThreadLocal. Static fields initialise in textual
     * order, and intern needs both of them to exist.
     */
    public static final ViewLevelPath ROOT = intern(null, null, FieldType.UNKNOWN);

    /**
     * The type is null, so getType on this path falls back to the root type UNKNOWN.
     */
    public static final ViewLevelPath ID_PATH = rootChild("_id", null);
    public static final ViewLevelPath DOCUMENT_ID_PATH = rootChild("{Document id}", null);

    private ViewLevelPath root;

    private String name;

    /**
     * Null means the element is untyped. getType then reports the root's type instead.
     */
    FieldType type;

    private ViewLevelPath parent;
    private int size;
    /**
     * Computed once in init from the parent's hash, the name and the type, so hashCode never walks
     * the chain.
     */
    private int hash;
    /**
     * Created on first use and keyed by the businessKey path. Values are strings from
     * toPathString.
     */
    private Map stringCache;

    private String cachedString;
    private ViewLevelPath untypedPath;

    private ViewLevelPath(ViewLevelPath parent, String name, FieldType type) {
        init(parent, name, type);
    }

    /**
     * Sets every field that equals and hashCode read, so the reused probe compares exactly like a
     * freshly built node. A child needs a non-null name. A root needs a non-null type and a null
     * name, otherwise this throws.
     */
    private void init(ViewLevelPath parent, String name, FieldType type) {
        if (parent != null) {
            Preconditions.checkNotNull(name);
            size = parent.size + 1;
            root = parent.root;
            hash = Objects.hash(parent.hash, name, type);
        } else {
            Preconditions.checkNotNull(type);
            if (name != null) {
                throw new IllegalArgumentException("Element name can not be specified for the root element.");
            }
            size = 0;
            root = this;
            hash = Objects.hash(type);
        }
        this.name = name;
        this.type = type;
        this.parent = parent;
    }

    private static ViewLevelPath intern(ViewLevelPath parent, String name, FieldType type) {

        // A per-thread probe instance is reused for the cache lookup so that a hit allocates nothing.
        ViewLevelPath path = (ViewLevelPath) pathThreadLocal.get();
        if (path == null) {
            path = new ViewLevelPath(parent, name, type);
            pathThreadLocal.set(path);
        } else {
            path.init(parent, name, type);
        }

        // The lookup relies on the probe's equals and hash. On a miss a separate node is built and
        // cached, because the probe will be overwritten by this thread's next call. Entries can
        // expire or be evicted, so callers should compare paths with equals rather than with ==.
        ViewLevelPath result = (ViewLevelPath) pathCache.getIfPresent(path);
        if (result != null) {
            return result;
        }
        result = new ViewLevelPath(parent, name, type);
        pathCache.put(result, result);

        return result;
    }

    public static ViewLevelPath rootOf(FieldType rootType) {
        return intern(null, null, rootType);
    }

    public static ViewLevelPath getRoot() {
        return ROOT;
    }

    /**
     * Adds an untyped element, which reports the root's type through getType.
     */
    public static ViewLevelPath extend(ViewLevelPath parent, String name) {
        return ViewLevelPath.extendWithType(parent, name, null);
    }

    public static ViewLevelPath extendWithType(ViewLevelPath parent, String name, FieldType type) {
        return intern(parent, name, type);
    }

    /**
     * Returns null when the path is a root.
     */
    public static ViewLevelPath getParent(ViewLevelPath path) {
        return path.parent;
    }

    /**
     * Rebuilds the elements from startingAtIndex onward under ROOT, so src's root type becomes
     * UNKNOWN. For example, a.b.c with index 1 gives b.c, and an index at or past the size gives
     * ROOT. A negative index returns src unchanged.
     */
    public static ViewLevelPath suffixFrom(ViewLevelPath src, int startingAtIndex) {
        if (startingAtIndex < 0) {
            return src;
        }
        List from = src.elements();

        ViewLevelPath result = ViewLevelPath.getRoot();
        for (int i = startingAtIndex; i < from.size(); i++) {
            result = intern(
                    result,
                    ((PathElement) from.get(i)).name,
                    ((PathElement) from.get(i)).type);
        }
        return result;
    }

    @Override
    public String toString() {
        return "{" + toPathString(null) + "}";
    }

    /**
     * Joins element names with dots and skips each position whose name equals the businessKey
     * element at the same index. For example, for a.b.c with key a.x, position 0 is skipped,
     * giving "b.c". With key a.b the result is "c", and a root gives "". Results are memoised: the
     * plain form in cachedString and each keyed form in stringCache.
     */
    public String toPathString(ViewLevelPath businessKey) {

        if (businessKey == null) {
            if (cachedString != null) {
                return cachedString;
            }
        } else {
            if (stringCache == null) {
                stringCache = new ConcurrentHashMap();
            }

            String res = (String) stringCache.get(businessKey);
            if (res != null) {
                return res;
            }
        }

        StringBuilder s = new StringBuilder();
        List elementsThis = this.elements();
        List prefix = businessKey == null ? null : businessKey.elements();
        for (int i = 0; i < elementsThis.size(); i++) {
            if (prefix != null && prefix.size() > i && Objects.equals(((PathElement) elementsThis.get(i)).name, ((PathElement) prefix.get(i)).name)) {
                continue;
            }
            s.append(((PathElement) elementsThis.get(i)).name);
            if (i < elementsThis.size() - 1) {
                s.append(".");
            }
        }

        String res = s.toString();

        if (businessKey == null) {
            cachedString = res;
        } else {
            stringCache.put(businessKey, res);
        }

        return res;
    }

    public boolean hasParent() {
        return parent != null;
    }

    public FieldType getRootType() {
        return root.type;
    }

    public FieldType getType() {
        // An untyped element falls back to the root's type, not to its parent's type.
        return type == null ? getRootType() : type;
    }

    public String getName() {
        // Only a root has a null name, so roots report an empty string.
        return (name == null ? "" : name);
    }

    public ViewLevelPath parentOrNull() {
        return hasParent() ? getParent(this) : null;
    }

    public int size() {
        return size;
    }

    public static ViewLevelPath rootChild(String name, FieldType type) {
        return extendWithType(getRoot(), name, type);
    }

    /**
     * Replaces the type of the last element only. On a root, it returns a root of the given type.
     */
    public ViewLevelPath withType(FieldType type) {
        if (hasParent()) {
            return extendWithType(parentOrNull(), getName(), type);
        }
        return rootOf(type);
    }

    /**
     * Appends the child's element names and types under prefix. The child's root type is dropped
     * and prefix's root type is kept.
     */
    public static ViewLevelPath concat(ViewLevelPath prefix, ViewLevelPath child) {
        ViewLevelPath tmp = prefix;

        for (PathElement elm : (List<PathElement>) child.elements()) {
            tmp = intern(tmp, elm.name, elm.type);
        }
        return tmp;
    }

    /**
     * True only for root nodes, which hold no elements.
     */
    public boolean isEmpty() {
        return !hasParent();
    }

    /**
     * Rebuilds the same names with every element type null under ROOT, so the root type also
     * becomes UNKNOWN. The result is memoised in untypedPath.
     */
    public ViewLevelPath untyped() {
        if (untypedPath != null) {
            return untypedPath;
        }
        ViewLevelPath tmp = getRoot();
        for (PathElement element : (List<PathElement>) this.elements()) {
            tmp = intern(tmp, element.name, null);
        }
        untypedPath = tmp;
        return untypedPath;
    }

    public static void registerConverters(XStream xs) {
        xs.registerConverter(new ViewLevelPathConverter());
        xs.aliasType("ViewLevelPath", ViewLevelPath.class);
    }

    /**
     * Counts levels from the top element and clamps the result into the path. For a.b.c,
     * ancestor(0) gives a, ancestor(1) gives b, and ancestor(5) clamps to c itself. On a root it
     * returns a null name with the root's type.
     */
    public PathElement ancestor(int level) {
        return ancestorAt(Math.max(0, Math.min(this.size() - 1, this.size() - level - 1)));
    }

    private PathElement ancestorAt(int level) {
        if (level == 0) {
            return new PathElement(this.name, this.type);
        } else {
            return parent.ancestorAt(level - 1);
        }
    }

    /**
     * Walks up to the root and reverses, so the list runs top-down and excludes the root node. New
     * PathElement objects are created on each call.
     */
    public List elements() {
        ViewLevelPath tmp = this;
        List lst = new ArrayList();
        while (tmp.parent != null) {
            lst.add(new PathElement(tmp.name, tmp.type));
            tmp = tmp.parent;
        }
        Collections.reverse(lst);
        return lst;
    }

    /**
     * Compares only the sizes and element names. Element types and root types are ignored.
     */
    public boolean sharesNamesWith(ViewLevelPath other) {
        if (this == other) {
            return true;
        }

        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        ViewLevelPath thisObject = this;
        ViewLevelPath otherObject = other;

        if (thisObject.size != otherObject.size) {
            return false;
        }

        while (thisObject.parent != null) {
            if (!Objects.equals(thisObject.name, otherObject.name)) {
                return false;
            }
            thisObject = thisObject.parent;
            otherObject = otherObject.parent;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ViewLevelPath path = (ViewLevelPath) o;

        // The cached hash gives a cheap early rejection before the chains are walked.
        if (path.hash != this.hash) {
            return false;
        }

        if (this.root.type != path.root.type) {
            return false;
        }

        if (this.size != path.size) {
            return false;
        }

        ViewLevelPath obj1 = this;
        ViewLevelPath obj2 = path;
        // Equal sizes were checked above, so both chains reach their roots in the same step.
        while (obj1.parent != null) {
            if (!Objects.equals(obj1.name, obj2.name) || !Objects.equals(obj1.type, obj2.type)) {
                return false;
            }
            obj1 = obj1.parent;
            obj2 = obj2.parent;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    public static ViewLevelPath getIdPath() {
        return ID_PATH;
    }

    /**
     * Checks if this path starts with given path.
     */
    public boolean startsWith(ViewLevelPath root) {
        // Climbs this path until its size equals root's, then compares names and types level by
        // level down to the roots. Root types are never compared, so any path starts with a root.
        // For example, a.b.c starts with a.b.
        if (root.size() > size()) {
            return false;
        }
        if (root.size() < size()) {
            return parent.startsWith(root);
        }
        if (this.isEmpty()) {
            return true;
        }

        return Objects.equals(this.name, root.name) & Objects.equals(this.type, root.type)
                && parent.startsWith(root.parent);
    }

    public static ViewLevelPath getDocumentIdPath() {
        return DOCUMENT_ID_PATH;
    }

    /**
     * The cast throws ClassCastException if the XML describes another type.
     */
    public static ViewLevelPath fromXml(String xml) {
        return (ViewLevelPath) Serialization.getXStream().fromXML(xml);
    }

    public String toXml() {
        return Serialization.getXStream().toXML(this);
    }
}
