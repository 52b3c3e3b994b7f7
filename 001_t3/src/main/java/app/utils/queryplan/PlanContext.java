/*
 * Holds the mutable state that one pass shares while it parses an explain document. That state is
 * the top-level document, an optional connection or secondary document, a stack of path segments,
 * the current namespace, and failure tracking. Parsers call push and pop in matched pairs around
 * each subtree, and stages read the values that are current while they are built.
 */
package app.utils.queryplan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.utils.connman.DocumentCache;

/**
 * This class encapsulates state used during the parsing of a query plan.
 */
public class PlanContext {
    private final Document document;
    private final DocumentCache connection;
    /**
     * Exactly one of connection and secondaryDocument is set by the public constructors; the other
     * is null.
     */
    private final Document secondaryDocument;
    private final List<String> path = new ArrayList<>();
    /**
     * failureDepth counts the open markFailure calls, so nested failing subtrees nest correctly.
     * failed only ever goes from false to true.
     */
    private int failureDepth = 0;
    private boolean failed = false;
    private String namespaceDb = "";
    private String namespaceCollection = "";

    public PlanContext(final Document document, final DocumentCache connection) {
        this(document, connection, null);
    }

    public PlanContext(final Document document, final Document secondaryDocument) {
        this(document, null, secondaryDocument);
    }

    private PlanContext(final Document document, final DocumentCache connection, final Document secondaryDocument) {
        this.document = document;
        this.connection = connection;
        this.secondaryDocument = secondaryDocument;
    }

    public Document getDocument() {
        return this.document;
    }

    public DocumentCache getConnection() {
        return this.connection;
    }

    public Document getSecondaryDocument() {
        return this.secondaryDocument;
    }

    /**
     * Example: after pushPath("shardA") and pushNamespace("db.coll"), this returns
     * "shardA.db.coll".
     */
    public String getPath() {
        return String.join(".", this.path);
    }

    public String getNamespaceDb() {
        return this.namespaceDb;
    }

    public String getNamespaceCollection() {
        return this.namespaceCollection;
    }

    /**
     * Splits on dots and keeps the first and last parts. "db.coll" gives db "db" and collection
     * "coll"; "db.a.b" gives "db" and "b". The full namespace goes on the path as one segment, so
     * a single popPath removes it.
     */
    public void pushNamespace(final String namespace) {
        final String[] parts = namespace.split("\\.");
        this.namespaceDb = parts[0];
        this.namespaceCollection = parts[parts.length - 1];
        this.path.add(namespace);
    }

    public void pushPath(final String name) {
        this.path.add(name);
    }

    /**
     * Removes only the last path segment; the namespace fields keep their last pushed values. On
     * an empty path, ArrayList.remove(-1) throws IndexOutOfBoundsException.
     */
    public void popPath() {
        this.path.remove(this.path.size() - 1);
    }

    public void markFailure() {
        this.failed = true;
        this.failureDepth += 1;
    }

    public void unmarkFailure() {
        this.failureDepth -= 1;
    }

    /**
     * True only while some markFailure is still open, whereas hasFailed stays true after any mark.
     */
    public boolean isInFailure() {
        return this.failureDepth > 0;
    }

    public boolean hasFailed() {
        return this.failed;
    }
}
