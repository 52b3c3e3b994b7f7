package t3.utils.mongo.schema;

import java.util.Set;

/**
 * What a chain evaluates to: its hints (the member types of ShellCompletions, for example
 * "query-cursor" or "collection") and the database and collection it works on, where known.
 * A null database stands for the shell's current database.
 */
public class QueryInfo {

    private final Set<String> hints;
    private final String database;
    private final String collection;

    public QueryInfo(Set<String> hints, String database, String collection) {
        this.hints = hints;
        this.database = database;
        this.collection = collection;
    }

    public Set<String> getHints() {
        return hints;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }
}
