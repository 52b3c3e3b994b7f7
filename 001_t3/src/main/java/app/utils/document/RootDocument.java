package app.utils.document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.utils.DocumentRenderer;
import t3.utils.bson2.BsonConverter;

/**
 * A top-level document: a DOCUMENT field that is the root of all fields under it. Its name is the
 * caption shown for it; it may record the collection it was read from, and which of its fields
 * identifies it (by default "_id").
 */
public class RootDocument extends CollectionItem {

    public static final String ID_FIELD = "_id";

    /**
     * Set once a document added in the view has been saved; such documents keep their caption and
     * are not counted among the page's documents.
     */
    public boolean frozen = false;

    /**
     * Defaults to "_id"; setIdField may name another top-level field.
     */
    protected String idField = ID_FIELD;

    protected String collectionName;

    public RootDocument() {
        this("");
    }

    public RootDocument(String name) {
        super(name);
        this.type = FieldType.DOCUMENT;
        // A root document is its own root, so the fields added under it can reach it.
        this.root = this;
    }

    public RootDocument(String caption, String collectionName) {
        this(caption);
        this.collectionName = collectionName;
    }

    /**
     * Takes over the children of the item, which then belong to this document.
     */
    public RootDocument(CollectionItem item) {
        this(item.getName());
        // The loop runs over a copy, so append may detach each child from the item without
        // disturbing the iteration.
        for (Object c : new ArrayList(item.getChildren())) {
            append((DocumentField) c);
        }
    }

    /**
     * copy constructor: the children are copied recursively
     */
    public RootDocument(RootDocument other) {
        this(other.getName(), other.collectionName);
        this.idField = other.idField;
        this.frozen = other.frozen;
        for (Object c : other.getChildren()) {
            // Each child is copied, so the two documents share no field objects.
            append(((DocumentField) c).copy());
        }
    }

    @Override
    public void insert(int location, DocumentField c) {
        super.insert(location, c);
        // The whole inserted subtree is pointed at this document, including fields that came from
        // another document.
        setRootRecursive(c, this);
    }

    private static void setRootRecursive(DocumentField f, RootDocument root) {
        f.root = root;
        for (Object c : f.getChildren()) {
            // Children that are not DocumentFields are skipped.
            if (c instanceof DocumentField) setRootRecursive((DocumentField) c, root);
        }
    }

    public void add(DocumentField field) {
        append(field);
    }

    public void setCaption(String caption) {
        setName(caption);
    }

    /**
     * Renames the document and makes it a plain OBJECT, for use as a field of another document.
     */
    public void setRootName(String name) {
        setName(name);
        // After this the document no longer has type DOCUMENT, but its root stays itself.
        setFieldType(FieldType.OBJECT);
    }

    /**
     * Paths start below the document, so the document's own path is empty.
     */
    @Override
    public String getPath() {
        return "";
    }

    public void setType(FieldType type) {
        setFieldType(type);
    }

    public String getCollectionName() {
        return collectionName;
    }

    /**
     * The name of the field that identifies this document.
     */
    public String getIdField() {
        return idField;
    }

    public void setIdField(String idField) {
        this.idField = idField;
    }

    /**
     * The identifying field, or null if the document has none.
     */
    public DocumentField getIdNode() {
        // Looked up by name among the direct children only.
        return getChild(idField);
    }

    public Object getIdValue() {
        DocumentField id = getIdNode();
        return id == null ? null : id.getValue();
    }

    /**
     * The identifying field rendered through the given renderer, or null if the document has none.
     */
    public Object getIdValueAs(DocumentRenderer renderer) {
        DocumentField id = getIdNode();
        return id == null ? null : id.accept(renderer);
    }

    public boolean hasField(String name) {
        return hasChild(name);
    }

    /**
     * The value of the top-level field, or null.
     */
    public Object get(String name) {
        return getValueByName(name);
    }

    /**
     * The value at a dotted path such as "a.b.0", or null.
     */
    public Object getFieldValue(String path) {
        return getValueAt(path);
    }

    /**
     * The value at the path of names, or null.
     */
    public Object getByPath(List path) {
        DocumentField f = resolvePath(path);
        return f == null ? null : f.getValue();
    }

    /**
     * The field at a dotted path such as "a.b.0", or null.
     */
    public DocumentField findField(String path) {
        return resolveDotted(path);
    }

    public List getRootItems() {
        return getChildren();
    }

    public int getFieldCount() {
        return childCount();
    }

    /**
     * The fields of this document, and with recursive set those under them, having the type.
     */
    public List getFieldsOfType(FieldType fieldType, boolean recursive) {
        List result = new ArrayList();
        List candidates = recursive ? getDescendants() : getChildren();
        for (Object o : candidates) {
            DocumentField f = (DocumentField) o;
            // getDescendants includes the document itself, which is skipped here.
            if (f != this && f.getFieldType() == fieldType)
                result.add(f);
        }
        return result;
    }

    public boolean remove(String name) {
        return removeByName(name);
    }

    public boolean removeField(String name) {
        return removeByName(name);
    }

    /**
     * Moves the named field to the first position; does nothing if there is no such field.
     */
    public void moveToFront(String name) {
        DocumentField f = getChild(name);
        if (f == null) return;
        List l = getChildren();
        l.remove(f);
        l.add(0, f);
        // The list was changed directly, so the cached sorted order is dropped so that it can be
        // rebuilt.
        sortedCache = null;
    }

    /**
     * True when the document holds its fields.
     */
    public boolean isModified() {
        return value != null;
    }

    /**
     * A measure of the document's size: the number of fields in it, itself included.
     */
    public int getState() {
        // The document counts itself, so an empty document gives 1 and one with two plain fields
        // gives 3.
        return getDescendants().size();
    }

    /**
     * The document as a BSON document.
     */
    public org.bson.Document unwrap() {
        return BsonConverter.toDocument(this);
    }

    @Override
    public DocumentField copy() {
        // Returns a RootDocument, so a copy keeps the caption, collection name, id field and
        // frozen flag.
        return new RootDocument(this);
    }
}
