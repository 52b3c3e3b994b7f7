/*
 * Adds a database and collection name to the saved connection id, writing both into the map and
 * including them in equality, hashing and the source text. Subclasses also provide a limited
 * reader through LimitableSource.
 */
package t3.utils.export.nodes;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * A serializable export source bound to a single collection of a single MongoDB connection.
 */
public abstract class SerializableSingleExportSource extends SerializableExportSource implements LimitableSource {

  protected String databaseName;
  protected String collectionName;

  public SerializableSingleExportSource(UUID connectionId, String databaseName, String collectionName) {
    super(connectionId);
    this.databaseName = databaseName;
    this.collectionName = collectionName;
  }

  @Override
  public Map toMap() {
    Map map = super.toMap();

    map.put("databaseName", databaseName);
    map.put("collectionName", collectionName);

    return map;
  }

  @Override
  public boolean isSingleCollection() {
    return true;
  }

  @Override
  public String getSourceString() {
    // The connection is resolved on each call, and a missing one shows as "Not Connected", e.g.
    // "Not Connected > shop > orders".
    String conStr = (getConnection() == null) ? "Not Connected" : getConnection().describe();
    StringBuilder sb = new StringBuilder(conStr).
        append(" > ").append(databaseName).
        append(" > ").append(collectionName);
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Class and connection id are checked by the superclass first, then the database and
    // collection names.
    if (!super.equals(o)) return false;
    SerializableSingleExportSource that = (SerializableSingleExportSource) o;
    return Objects.equals(databaseName, that.databaseName) &&
        Objects.equals(collectionName, that.collectionName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), databaseName, collectionName);
  }

  @Override
  public String toString() {
    return "SerializableSingleExportSource{" +
        "databaseName='" + databaseName + '\'' +
        ", collectionName='" + collectionName + '\'' +
        "} " + super.toString();
  }

  @Override
  public String getTableName() {
    // The collection name serves as the table name, replacing the interface default.
    return collectionName;
  }
}
