/*
 * One row of the JSON import table: a data source plus a target database, target collection and
 * insertion mode, all editable except the source. toMap and fromMap convert an entry to a plain
 * map and back, using the keys "source", "database", "collection" and "insertionMode".
 */
package t3.utils.export.collectionimport;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

import t3.utils.export.DataSource;
import t3.utils.export.InsertionMode;

public class JsonImportEntry {

    private DataSource source;
    private String database;
    private String collection;
    private InsertionMode insertionMode;

    JsonImportEntry(final DataSource source, final String database, final String collection,
            final InsertionMode insertionMode) {
        this.source = source;
        this.database = database;
        this.collection = collection;
        this.insertionMode = insertionMode;
    }

    public DataSource getSource() {
        return source;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public InsertionMode getInsertionMode() {
        return insertionMode;
    }

    public void setInsertionMode(InsertionMode insertionMode) {
        this.insertionMode = insertionMode;
    }

    /**
     * The source goes in as its own nested map and the mode as its enum name, so fromMap gets back
     * the same constant.
     */
    Map toMap() {
        final Map map = new HashMap<>();
        map.put("source", source.toMap());
        map.put("database", database);
        map.put("collection", collection);
        map.put("insertionMode", insertionMode.name());
        return map;
    }

    /**
     * A missing or null database or collection becomes an empty string, and a missing mode falls
     * back to OVERWRITE_EXISTING. A mode name that matches no constant makes valueOf throw
     * IllegalArgumentException. For example, {"source": {...}, "database": "db"} yields database
     * "db", collection "" and OVERWRITE_EXISTING.
     */
    static JsonImportEntry fromMap(final Map map) {
        final DataSource source = DataSource.fromMap((Map) map.get("source"));
        final String database = Strings.nullToEmpty((String) map.get("database"));
        final String collection = Strings.nullToEmpty((String) map.get("collection"));
        InsertionMode insertionMode = InsertionMode.OVERWRITE_EXISTING;
        if (map.get("insertionMode") != null) {
            insertionMode = InsertionMode.valueOf((String) map.get("insertionMode"));
        }
        return new JsonImportEntry(source, database, collection, insertionMode);
    }

}
