package t3.utils.bookmarks;

import java.time.Instant;

import org.bson.Document;

import t3.eldanex.history.HistoryItem;

/**
 * A collection query (query, projection, sort, skip, limit) in the query history or the
 * bookmarks, kept as the JSON text of its fields.
 */
public class Bookmark extends HistoryItem {

    private final Document content;

    /** The query with the given JSON fields; null stands for no query yet (all defaults). */
    public Bookmark(String json) {
        this(json, null);
    }

    public Bookmark(String json, Instant timestamp) {
        // null JSON becomes "{}" for both the stored text and the parsed fields, so getContent
        // never returns null.
        super(json == null ? "{}" : json, timestamp);
        this.content = Document.parse(json == null ? "{}" : json);
        // a query built by the editor carries the time it was built
        Object built = content.get(QueryField.TIMESTAMP.getFieldValue());
        // An explicit timestamp wins, and the built time is used only when none is given. It is
        // read as epoch milliseconds, so 1000 is one second after the epoch.
        if (timestamp == null && built instanceof Number) {
            setTimestamp(Instant.ofEpochMilli(((Number) built).longValue()));
        }
    }

    @Override
    protected String getType() {
        return "query";
    }

    /** The fields of the query. */
    public Document getContent() {
        return content;
    }

    public String getQuery() {
        return text(QueryField.QUERY);
    }

    public String getProjection() {
        return text(QueryField.PROJECTION);
    }

    public String getSort() {
        return text(QueryField.SORT);
    }

    /** The limit; 0 when there is none. */
    public int getLimit() {
        return number(QueryField.LIMIT);
    }

    /** The number of documents to skip; 0 when there is none. */
    public int getSkip() {
        return number(QueryField.SKIP);
    }

    private String text(QueryField field) {
        Object value = content.get(field.getFieldValue());
        // A missing field reads as "{}", an empty JSON object, never null.
        return value == null ? "{}" : value.toString();
    }

    private int number(QueryField field) {
        Object value = content.get(field.getFieldValue());
        // A missing or non-numeric field gives 0. A long beyond int range is cut down by intValue.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
