package app.utils.document;

import java.util.ArrayList;
import java.util.List;

import app.utils.connman.MongoConnection;

/**
 * A named list of documents, such as one page of a query's results.
 */
public class DocumentCollection {

    private String name;
    /**
     * The list is untyped and may hold any object, but getFirstDocument casts the first entry to
     * RootDocument and throws ClassCastException if it is anything else.
     */
    private List children = new ArrayList();
    private boolean visible = true;
    private MongoConnection connection;

    public DocumentCollection(String name) {
        this.name = name;
    }

    public static DocumentCollection of(String name) {
        return new DocumentCollection(name);
    }

    /**
     * A collection named after the namespace its documents come from; the connection is recorded
     * with it.
     */
    public static DocumentCollection createForConnection(MongoConnection connection, String database, String collection) {
        // The name is the namespace, e.g. database "shop" and collection "orders" give
        // "shop.orders".
        DocumentCollection c = new DocumentCollection(database + "." + collection);
        c.connection = connection;
        return c;
    }

    public MongoConnection getConnection() {
        return connection;
    }

    public static DocumentCollection empty() {
        return new DocumentCollection("");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List getChildren() {
        return children;
    }

    public void setChildren(List children) {
        // The given list is kept as is, not copied; getChildren, getFields and getDocuments all
        // hand out this same live list.
        this.children = children;
    }

    public void addChild(Object child) {
        children.add(child);
    }

    public void setItems(List items) {
        setChildren(items);
    }

    public void addAllChildren(java.util.Collection items) {
        children.addAll(items);
    }

    public boolean removeChild(Object child) {
        return children.remove(child);
    }

    public void setChild(int index, Object child) {
        children.set(index, child);
    }

    public int indexOfChild(Object child) {
        return children.indexOf(child);
    }

    public void clear() {
        children.clear();
    }

    /** The child at the index, or null when there is none there (e.g. in an empty collection). */
    public Object get(int index) {
        // Unlike List.get, an index out of range gives null instead of throwing.
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    public Object getChild(int index) {
        return get(index);
    }

    public Object getField(int index) {
        return get(index);
    }

    public List getFields() {
        return children;
    }

    public List getDocuments() {
        return children;
    }

    /**
     * The first document, or null when there is none.
     */
    public RootDocument getFirstDocument() {
        // Empty gives null rather than throwing.
        return children.isEmpty() ? null : (RootDocument) children.get(0);
    }

    public RootDocument firstDocument() {
        return getFirstDocument();
    }

    public RootDocument getFirst() {
        return getFirstDocument();
    }

    public int size() {
        return children.size();
    }

    public boolean isEmpty() {
        return children.isEmpty();
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * A visible collection is shown as a node of its own above its documents.
     */
    public boolean isShownAsRoot() {
        // Reads the same flag as isVisible; setVisible changes both.
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
