/*
 * A dataset defined by SQL text instead of a table. It converts to and from a plain map tagged
 * with the custom-query type, and compares by name and query.
 */
package t3.utils.dataset;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CustomQueryDataset extends Dataset {
  private String query;

  public CustomQueryDataset(String name, String query) {
    super(name);
    this.query = query;
  }

  public String getQuery() {
    return query;
  }

  public void setQuery(String query) {
    this.query = query;
  }

  Map toMap() {
    Map map = new HashMap<>();
    map.put(Dataset.TYPE_KEY, Dataset.TYPE_CUSTOM_QUERY);
    map.put("name", getName());
    map.put("query", query);
    return map;
  }

  /**
   * The type tag is not read here; Dataset.fromMap uses it to pick this method. Missing "name" or
   * "query" keys give null fields.
   */
  static CustomQueryDataset customFromMap(Map map) {
    return new CustomQueryDataset(
        (String) map.get("name"), (String) map.get("query"));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Because of the getClass comparison, a subclass instance never equals a CustomQueryDataset,
    // even with the same name and query.
    if (o == null || getClass() != o.getClass()) return false;

    CustomQueryDataset that = (CustomQueryDataset) o;

    return new EqualsBuilder()
        .append(getName(), that.getName())
        .append(getQuery(), that.getQuery())
        .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(17, 37)
        .append(getName())
        .append(getQuery())
        .toHashCode();
  }
}
