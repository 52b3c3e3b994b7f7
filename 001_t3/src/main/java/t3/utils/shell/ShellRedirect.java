/*
 * Base for the query descriptions a shell reports, each naming a database and a collection.
 * fromDocument reads a document with "type" and "data" fields and builds the matching find or
 * aggregate subclass. The constructor is package-private, so only classes in this package can
 * extend it.
 */
package t3.utils.shell;

import org.bson.Document;

public abstract class ShellRedirect {

    private final String database;
    private final String collection;

    ShellRedirect(String database, String collection) {
        this.database = database;
        this.collection = collection;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    /**
     * Returns null for a null document and for any type other than "find" or "aggregate"; a
     * document that is not null must contain a "type" field.
     */
    public static ShellRedirect fromDocument(Document redirectDoc) {
        if (redirectDoc == null) {
            return null;
        }
        ShellRedirect shellQueryInfo = null;
        if (redirectDoc.get("type").equals("find")) {
            Document dataDoc = (Document) redirectDoc.get("data");
            // skip and limit must be stored as Double values and are rounded with Math.round, so
            // 20.0 becomes 20 and 2.5 becomes 3.
            shellQueryInfo = new FindQueryInfo(
                    (String) dataDoc.get("database"),
                    (String) dataDoc.get("collection"),
                    (Document) dataDoc.get("query"),
                    (Document) dataDoc.get("fields"),
                    (Document) dataDoc.get("sort"),
                    (int) Math.round((Double) dataDoc.get("skip")),
                    (int) Math.round((Double) dataDoc.get("limit")));
        } else if (redirectDoc.get("type").equals("aggregate")) {
            Document dataDoc = (Document) redirectDoc.get("data");
            shellQueryInfo = new AggregateQueryInfo(
                    (String) dataDoc.get("database"),
                    (String) dataDoc.get("collection"),
                    dataDoc.getList("pipeline", Document.class),
                    (Document) dataDoc.get("options"));
        }
        return shellQueryInfo;
    }
}
