/*
 * Holds the names of a source database and collection and the target database and collection they
 * map to, and converts them to and from a plain map. The constructor and fromMap both turn null
 * into an empty string, so the getters, toMap and the dotted strings never carry null.
 */
package t3.utils.export.formatoptions;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes a source database and collection and where it should go on the target.
 */
public class SourceTargetDescriptor {
    private String sourceCollection;
    private String targetCollection;

    private String sourceDatabase;
    private String targetDatabase;

    public SourceTargetDescriptor(String sourceDatabase, String sourceCollection,
                                  String targetDatabase, String targetCollection) {
        // Null becomes "" here, so a missing collection name yields "db." rather than "db.null" in
        // getSourceNamespace and toString.
        this.sourceCollection = Strings.nullToEmpty(sourceCollection);
        this.targetCollection = Strings.nullToEmpty(targetCollection);

        this.sourceDatabase = Strings.nullToEmpty(sourceDatabase);
        this.targetDatabase = Strings.nullToEmpty(targetDatabase);
    }

    public String getSourceCollection() {
        return sourceCollection;
    }

    public String getTargetCollection() {
        return targetCollection;
    }

    public String getSourceDatabase() {
        return sourceDatabase;
    }

    public String getTargetDatabase() {
        return targetDatabase;
    }

    /**
     * Writes the same four keys that fromMap reads, so a round trip through this map rebuilds an
     * equal set of names.
     */
    public Map toMap() {
        Map map = new HashMap<>();
        map.put("sourceDatabase", sourceDatabase);
        map.put("sourceCollection", sourceCollection);
        map.put("targetDatabase", targetDatabase);
        map.put("targetCollection", targetCollection);
        return map;
    }

    /**
     * A missing key gives null, which becomes an empty string. A value that is not a String fails
     * the cast with ClassCastException.
     */
    public static SourceTargetDescriptor fromMap(Map map) {
        return new SourceTargetDescriptor(
                Strings.nullToEmpty((String) map.get("sourceDatabase")),
                Strings.nullToEmpty((String) map.get("sourceCollection")),
                Strings.nullToEmpty((String) map.get("targetDatabase")),
                Strings.nullToEmpty((String) map.get("targetCollection"))
        );

    }

    /**
     * Joins database and collection with a dot; for example, "shop" and "orders" give
     * "shop.orders".
     */
    public String getSourceNamespace() {
        return sourceDatabase + "." + sourceCollection;
    }

    @Override
    public String toString() {
        // Example: source "a"/"b" and target "c"/"d" give "a.b→c.d".
        return sourceDatabase + "." + sourceCollection + "→" + targetDatabase + "." + targetCollection;
    }
}
