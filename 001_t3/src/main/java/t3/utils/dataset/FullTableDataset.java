/*
 * A dataset that stands for a whole table, addressed by catalog, schema and table name. It
 * converts to a map tagged as full-table, uses its qualified name for display and toString, and
 * compares by name plus all three parts.
 */
package t3.utils.dataset;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import app.veltavio.QualifiedName;

public class FullTableDataset extends Dataset {
  private final String catalog;
  private final String schema;
  private final String tableName;

  public FullTableDataset(String name, String catalog, String schema, String tableName) {
    super(name);
    this.catalog = catalog;
    this.schema = schema;
    this.tableName = tableName;
  }

  public FullTableDataset(String catalog, String schema, String tableName) {
    // The name defaults to the table name, so same-named tables in different schemas get equal
    // dataset names.
    this(tableName, catalog, schema, tableName);
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getTableName() {
    return tableName;
  }

  public QualifiedName getTableRef() {
    // A new QualifiedName is built on each call from the three final fields.
    return new QualifiedName(catalog, schema, tableName);
  }

  public String getDisplayName() {
    return getTableRef().getQualifiedName();
  }

  Map toMap() {
    Map map = new HashMap<>();
    map.put(TYPE_KEY, TYPE_FULL_TABLE);
    map.put("name", getName());
    map.put("catalog", catalog);
    map.put("schema", schema);
    map.put("tableName", tableName);
    return map;
  }

  static FullTableDataset fullTableFromMap(Map map) {
    // Reads the same four keys that toMap writes, without checking the type tag. Absent keys
    // become null parts.
    return new FullTableDataset(
        (String) map.get("name"), (String) map.get("catalog"),
        (String) map.get("schema"), (String) map.get("tableName"));
  }

  @Override
  public String toString() {
    return getDisplayName();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    FullTableDataset that = (FullTableDataset) o;

    return new EqualsBuilder()
        .append(getName(), that.getName())
        .append(catalog, that.catalog)
        .append(schema, that.schema)
        .append(tableName, that.tableName)
        .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(17, 37)
        .append(getName())
        .append(catalog)
        .append(schema)
        .append(tableName)
        .toHashCode();
  }
}
