/*
 * Holds one side of a comparison: database, collection, and filter and projection as JSON text.
 * The filter and projection are mutable, so a dialog can edit them in place. toMap and fromMap
 * convert to and from a map with the same four keys.
 */
package t3.compare.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One side of a comparison: a collection, with the filter query and projection that select its
 * documents (both as JSON text).
 */
public class ObjectLocation {

  private String database;
  private String collection;
  private String filter;
  private String projection;

  public ObjectLocation(String database, String collection, String filter, String projection) {
    this.database = database;
    this.collection = collection;
    this.filter = filter;
    this.projection = projection;
  }

  /**
   * With no filter or projection given, both default to the empty JSON document "{}".
   */
  public ObjectLocation(String database, String collection) {
    this(database, collection, "{}", "{}");
  }

  public String getDatabase() {
    return database;
  }

  public String getCollection() {
    return collection;
  }

  public String getFilter() {
    return filter;
  }

  public void setFilter(String filter) {
    this.filter = filter;
  }

  public String getProjection() {
    return projection;
  }

  public void setProjection(String projection) {
    this.projection = projection;
  }

  /**
   * A LinkedHashMap keeps the keys in the order database, collection, filter, projection, which
   * are the keys fromMap reads back.
   */
  public Map toMap() {
    Map map = new LinkedHashMap();
    map.put("database", database);
    map.put("collection", collection);
    map.put("filter", filter);
    map.put("projection", projection);
    return map;
  }

  /**
   * A missing filter or projection reads as "{}".
   */
  public static ObjectLocation fromMap(Map map) {
    // A null map gives a null location, not one with null fields.
    if (map == null) {
      return null;
    }
    String filter = (String) map.get("filter");
    String projection = (String) map.get("projection");
    // The database and collection are taken as they are and may be null. A non-String value under
    // any key throws ClassCastException.
    return new ObjectLocation((String) map.get("database"), (String) map.get("collection"),
        filter == null ? "{}" : filter, projection == null ? "{}" : projection);
  }

  /**
   * This "database.collection" form is what the comparison dialog shows in its title and group
   * headings.
   */
  @Override
  public String toString() {
    return database + "." + collection;
  }
}
