/*
 * Holds a find command's target database and collection along with its filter, projection, sort,
 * skip and limit. ShellRedirect.fromDocument builds it through the package-private constructor,
 * after reading skip and limit as doubles and rounding them to int. The fields are final, so the
 * values stay fixed after construction, and toString prints them under the label "ShellQueryInfo".
 */
package t3.utils.shell;

import org.bson.Document;

public class FindQueryInfo extends ShellRedirect {

    private final Document query;
    private final Document fields;
    private final Document sort;
    private final int skip;
    private final int limit;

    FindQueryInfo(String database, String collection, Document query, Document fields, Document sort, int skip, int limit) {
        super(database, collection);
        this.query = query;
        this.fields = fields;
        this.sort = sort;
        this.skip = skip;
        this.limit = limit;
    }

    public Document getQuery() {
        return query;
    }

    public Document getFields() {
        return fields;
    }

    public Document getSort() {
        return sort;
    }

    public int getSkip() {
        return skip;
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public String toString() {
        return "ShellQueryInfo{" +
                "database='" + getDatabase() + '\'' +
                ", collection='" + getCollection() + '\'' +
                ", query=" + query +
                ", fields=" + fields +
                ", sort=" + sort +
                ", skip=" + skip +
                ", limit=" + limit +
                '}';
    }
}
