package app.utils.document;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import t3.utils.DocumentRenderer;
import t3.utils.sync.SyncLocation;
import t3.utils.bson2.DocumentFactory;

/**
 * A node in a document tree: a name, a FieldType and a value, linked upward through parent and to
 * the owning RootDocument through root. This base class has no children; composite subclasses
 * override the child accessors.
 */
public class DocumentField {

    public static final String ROOT_MARKER = "$";

    public DocumentField(String name, FieldType type) {
        this.name = name;
        this.type = type;
    }

    public DocumentField(String name, FieldType type, Object value) {
        this(name, type);
        this.value = value;
    }

    public DocumentField(DocumentField parent, String name, FieldType type) {
        this.parent = parent;
        this.name = name;
        this.type = type;
    }

    public DocumentField(DocumentField parent, String name, FieldType type, Object value) {
        this.parent = parent;
        this.name = name;
        this.type = type;
        this.value = value;
    }

    /**
     * copy constructor
     */
    public DocumentField(DocumentField other) {
        // The copy shares value, parent, root, container, metadata and linked with the original by
        // reference; ignored, alias and attributes start from their defaults.
        this.type = other.type;
        this.name = other.name;
        this.value = other.value;
        this.root = other.root;
        this.parent = other.parent;
        this.hidden = other.hidden;
        this.container = other.container;
        this.matchMode = other.matchMode;
        this.metadata = other.metadata;
        this.ephemeral = other.ephemeral;
        this.linked = other.linked;
    }

    public void setParent(DocumentField parent) {
        this.parent = parent;
    }


    // -----------------------------------------------------------------------
    // Generic extension points
    // -----------------------------------------------------------------------
    /*
     The extension points below allow clients to tag document fields with extra information, keyed by class,
     without coupling DocumentField to any client-specific classes.
     */

    private Map attributes = null;

    /**
     * Looks only at this node, and returns empty when no attribute map was ever created.
     */
    public Optional findAttributeLocal(Class key) {
        return Optional.ofNullable(attributes != null ? attributes.get(key) : null);
    }

    /**
     * Walks from this node up through its parents. The nearest node holding the key wins, so a
     * child's setting shadows an ancestor's.
     */
    public <T> Optional<T> findAttribute(Class<T> key) {
        DocumentField node = this;
        while (node != null) {
            Optional optional = node.findAttributeLocal(key);
            if (optional.isPresent())
                return optional;
            node = node.getParent();
        }
        return Optional.empty();
    }

    /**
     * The supplier runs only when the key has no value on this node; ancestors are not consulted.
     * A null result from the supplier stores nothing and is returned as null.
     */
    public Object computeAttribute(Class key, Supplier supplier) {
        initAttributes();
        return attributes.computeIfAbsent(key, k -> supplier.get());
    }

    /**
     * The context object stored on this node for the class, created with the supplier first time.
     */
    @SuppressWarnings("unchecked")
    public <T> T getContext(Class<T> key, Supplier<T> create) {
        return (T) computeAttribute(key, create);
    }

    public void setAttribute(Class key, Object value) {
        initAttributes();
        attributes.put(key, value);
    }

    public void putAdapter(Class key, Object adapter) {
        setAttribute(key, adapter);
    }

    /**
     * Synchronized so that two threads creating the map at once cannot each install their own map
     * and lose entries.
     */
    private synchronized void initAttributes() {
        if (attributes == null)
            attributes = new ConcurrentHashMap();
    }

    protected FieldType type;
    protected String name;
    protected Object value;

    protected RootDocument root = null;
    protected DocumentField parent = null;

    protected boolean hidden = false;
    protected boolean ignored = false;

    protected String alias = "";

    protected ArrayValue container = null;

    /**
     * matching mode
     */
    private DiffStatus matchMode = DiffStatus.IDENTICAL;

    private SyncLocation metadata;

    /**
     * Ephemeral fields are left out of the field count of their parent
     */
    private boolean ephemeral;

    private DocumentField linked;

    /**
     * The name given by a rename that the server has not confirmed yet, or null.
     */
    private String pendingRename;

    public FieldType getFieldType() {
        return type;
    }

    public void setFieldType(FieldType type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public Object accept(DocumentRenderer v) {
        return v.visit(this);
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DocumentField getParent() {
        return parent;
    }

    public boolean hasChildren() {
        return false;
    }

    public boolean isDescendantOf(DocumentField ancestor) {
        DocumentField p = this.parent;
        while (p != null) {
            if (p == ancestor) return true;
            p = p.parent;
        }
        return false;
    }

    // makes it faster to get child count without having to retrieve and create children
    public int childCount() {
        return 0;
    }

    public DocumentField getChild(String name) {
        return null;
    }

    /**
     * Requires a parent, so a top-level field throws NullPointerException. Siblings are matched by
     * identity, and children that are not DocumentFields are skipped.
     */
    public Collection getSiblings() {
        Collection newCollection = new ArrayList();
        List children = parent.getChildren();
        for (Object child : children) {
            if (!(child instanceof DocumentField))
                continue;
            DocumentField child1 = (DocumentField) child;
            if (child1 != this) {
                newCollection.add(child1);
            }
        }
        return newCollection;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public RootDocument getRoot() {
        return root;
    }

    public Object getRootValue() {
        if (root != null)
            return root.getIdValue();
        else
            return null;
    }

    public Object evaluate(DocumentRenderer v) {
        if (root != null)
            return root.getIdValueAs(v);
        else
            return null;
    }

    /**
     * Dotted path from just below the enclosing RootDocument down to this field; for example, c under
     * b under a under a RootDocument gives "a.b.c". Without a RootDocument ancestor, the topmost node's
     * name is included.
     */
    public String getPath() {
        StringBuilder s = new StringBuilder(name);
        DocumentField next = parent;
        while (next != null && !(next instanceof RootDocument)) {
            s.insert(0, '.');
            s.insert(0, next.name);
            next = next.parent;
        }
        return s.toString();
    }

    /**
     * Same walk as getPath, returned as a list of names from the top down.
     */
    public List getPathSegments() {
        ArrayList path = new ArrayList();
        path.add(name);

        DocumentField next = parent;
        while (next != null && !(next instanceof RootDocument)) {
            path.add(0, next.name);
            next = next.parent;
        }
        return path;
    }

    /**
     * Same walk, returning the nodes themselves, with this field last.
     */
    public List getPathNodes() {
        ArrayList path = new ArrayList();
        path.add(this);

        DocumentField next = parent;
        while (next != null && !(next instanceof RootDocument)) {
            path.add(0, next);
            next = next.parent;
        }
        return path;
    }

    public boolean isDocumentChild() {
        return parent != null && parent.getFieldType() == FieldType.DOCUMENT;
    }

    /**
     * True only when this field's full path equals the id field path of its root document.
     */
    public boolean matchesRootPath() {
        String path = this.getPath();
        if (this.getRoot() == null)
            return false;
        return path.equals(this.getRoot().getIdField());
    }

    /**
     * Recurses upward to the node whose parent has no parent and tests that node's path, so any
     * field under the id field answers true. A node with no parent answers false.
     */
    public boolean isInRootPath() {
        if (this.getParent() == null)
            return false;
        if (this.getParent().getParent() == null) // if we have no grandparent
            return matchesRootPath();
        else
            return this.getParent().isInRootPath();
    }


    public boolean isArrayChild() {
        return parent != null && parent.getFieldType() == FieldType.ARRAY;
    }

    public ArrayValue getContainer() {
        return container;
    }

    /**
     * Returns the nearest node, starting with this one, whose parent is an ARRAY. That is the
     * array element holding this field, not the array itself.
     */
    public DocumentField getEnclosingArray() {
        DocumentField p = this;
        while (p != null) {
            if (p.isArrayChild()) return p;
            p = p.parent;
        }
        return null;
    }

    public DiffStatus getMatchMode() {
        return matchMode;
    }

    public void setMatchMode(DiffStatus matchMode) {
        this.matchMode = matchMode;
    }

    public SyncLocation getMetadata() {
        return metadata;
    }

    public void setMetadata(SyncLocation metadata) {
        this.metadata = metadata;
    }

    /**
     * Sets the match mode of this field; composite fields also set it on all fields under them
     */
    public void setMatchModeRecursive(DiffStatus match) {
        this.matchMode = match;
    }

    public void setStatus(DiffStatus status) {
        setMatchMode(status);
    }

    public void addStatus(DiffStatus status) {
        setMatchMode(status);
    }

    /**
     * The key ignore rules match against: the field's path.
     */
    public String getRuleKey() {
        return getPath();
    }

    /**
     * The matching field on the other side of a comparison.
     */
    public DocumentField getCounterpart() {
        return getLinked();
    }

    public void setCounterpart(DocumentField counterpart) {
        setLinked(counterpart);
    }

    public DocumentField getLinked() {
        return linked;
    }

    public void setLinked(DocumentField linked) {
        this.linked = linked;
    }

    /**
     * The value of a field renamed in place whose rename the server has not confirmed, else null;
     * the field dialogs offer the other documents only for fields without one.
     */
    public Object getExistingValue() {
        return pendingRename == null ? null : value;
    }

    public String getPendingRename() {
        return pendingRename;
    }

    /**
     * Renames the field ahead of the server, so getPath gives the new path, and keeps the new
     * name as pending.
     */
    public void setPendingRename(String newName) {
        this.pendingRename = newName;
        this.name = newName;
    }

    public boolean isEphemeral() {
        return ephemeral;
    }

    public void setEphemeral(boolean ephemeral) {
        this.ephemeral = ephemeral;
    }

    /**
     * Resolves the path elements from head to the end of the list.
     */
    public DocumentField findRelative(List path, int head) {
        return resolveRange(path, head, path.size());
    }

    /**
     Resolve a range of a path node list against this node and return the field it identifies.
     <p>
     Each element of the {@code list} is a DocumentField; its name selects the child of a CollectionItem
     or the element of an ArrayValue, and its type must match the type of the resolved field.
     Returns null if the path does not exist or a type does not match.
     */
    public DocumentField resolveRange(List list, int start, int end) {
        // A null list means an empty path and resolves to this node. A start at or past end also
        // leaves this node.
        if (list == null) return this;

        DocumentField current = this;

        // Clamping lets callers pass an end beyond the list size.
        end = Math.min(list.size(), end);


        for (int i = start; i < end; i++) {
            final Object next = list.get(i);
            // Only the element's name and type are used, so it need not belong to this tree.
            final DocumentField nextField = (DocumentField) next;
            if (current instanceof CollectionItem)
                current = current.getChild(nextField.name);
            else if (current instanceof ArrayValue)
                current = ((ArrayValue)current).getElementByIndex(nextField.name);
            else
                current = null;

            if (current == null)
                return null;

            // check type matches the next target
            if (current.getFieldType() != nextField.type) {
                return null;
            }
        }
        return current;
    }

    /**
     * Each string selects a child or an array element. "$" segments are skipped, so ["$", "a"]
     * resolves like ["a"]. An empty path returns this node; a missing step or a leaf on the way
     * returns null.
     */
    public DocumentField resolvePath(List path) {
        if (path.isEmpty()) return this;

        DocumentField current = this;
        for (int i = 0; i < path.size(); i++) {
            String next = (String) path.get(i);
            if (!next.equals(ROOT_MARKER)) {
                if (current instanceof CollectionItem)
                    current = current.getChild(next);
                else if (current instanceof ArrayValue)
                    current = ((ArrayValue)current).getElementByIndex(next);
                else
                    current = null;
                if (current == null)
                    return null;
            }
        }
        return current;
    }

    public DocumentField resolveDotted(String path) {
        if (path == null) return null;
        // Splits on every period, so a name that itself contains a period cannot be reached this
        // way.
        return resolvePath(Arrays.asList(path.split("\\.")));
    }

    public Object getValueAt(String dotpath) {
        if (dotpath == null) return null;
        final DocumentField field = resolvePath(Arrays.asList(dotpath.split("\\.")));
        return field == null ? null : field.getValue();
    }

    /**
     * Only for modes in ONE_SIDE_ONLY: climbs while the parent has the same mode and returns the
     * highest such node. Other modes give null.
     */
    public DocumentField getTopOfSameMode() {
        if (matchMode == null || !DiffStatus.ONE_SIDE_ONLY.contains(matchMode)) return null;
        DocumentField f = this;
        while (f.parent != null && matchMode.equals(f.parent.matchMode))
            f = f.parent;
        return f;
    }

    public boolean isSameValue(DocumentField other) {
        if (other == null)
            return false;
        // Pattern has no value equality, so two patterns match when their source and flags match.
        // Byte arrays are compared by content, not identity.
        if (value instanceof Pattern) {
            if (other.value instanceof Pattern) {
                Pattern a = (Pattern) value;
                Pattern b = (Pattern) other.value;
                return a.flags() == b.flags() && a.pattern().equals(b.pattern());
            } else
                return false;
        } else if (value instanceof byte[]) {
            if (other.value instanceof byte[])
                return Arrays.equals((byte[]) value, (byte[]) other.value);
            else
                return false;
        }
        return Objects.equals(value, other.value);

    }

    /**
     * Is the field empty? Fields are empty if they're null, 0 length string, 0 length array or empty collection.
     *
     * @return true if the field contains no value
     */
    public boolean isEmpty() {
        // byte[] is not an Object[] and Map is not a Collection, so an empty byte array or an
        // empty map counts as not empty. A composite whose value is an empty child list counts as
        // empty.
        return (value == null) ||
                (value instanceof String && ((String) value).isEmpty()) ||
                (value instanceof Object[] && ((Object[]) value).length == 0) ||
                (value instanceof Collection && ((Collection) value).isEmpty());
    }

    /**
     * Is this fild has anything put into it?
     *
     * @return true if the field does contains values
     */
    final public boolean isNotEmpty() {
        return !isEmpty();
    }

    public String toString() {
        return value == null ? "null" : value.toString();
    }

    public List getChildren() {
        return Lists.newArrayList();
    }

    /**
     * This field and all its descendants, in pre-order.
     */
    public List getDescendants() {
        return Lists.newArrayList(
                new DocFieldTraverser(this)
                        .preOrderTraversal(this)
        );
    }

    // leaves
    public List getLeaves() {
        // Leaf status comes from the field type, not from having children, so an empty DOCUMENT,
        // ARRAY or OBJECT contributes no leaves.
        List result = new ArrayList();
        if(!isLeaf()) {
            for (Object o : getChildren())
                if (o instanceof DocumentField) {
                    DocumentField b = (DocumentField) o;
                    result.addAll(b.getLeaves());
                }
        }
        else
            result.add(this);
        return result;
    }

    public boolean isLeaf() {
        return !(getFieldType().equals(FieldType.DOCUMENT) || getFieldType().equals(FieldType.ARRAY) || getFieldType().equals(FieldType.OBJECT));
    }

    public boolean containsText(String text, boolean matchCase) {
        // When case is ignored, both the query and the serialized text are lowercased. Any
        // serialization failure counts as no match.
        String query = text;
        if (!matchCase) query = query.toLowerCase();
        DocumentFactory doc = new DocumentFactory();
        try {
            String serialized = doc.serialize(this);
            if (!matchCase) serialized = serialized.toLowerCase();
            return serialized.contains(query);
        } catch (Exception e) {
            return false;
        }
    }

    public DocumentField copy() {
        // Copies only name, type and value. The value object is shared, and the copy has no parent
        // or root.
        DocumentField newField = new DocumentField(name, type);
        newField.value =  value;
        return newField;
    }

}
