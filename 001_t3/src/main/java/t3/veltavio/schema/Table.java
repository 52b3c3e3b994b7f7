/*
 * Table schema: columns keyed by name in insertion order, plus a primary key that can be set once.
 * The key may only name columns already added, so columns must be added before setPrimaryKey.
 */
package t3.veltavio.schema;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class Table
{
  private final String name;
  /**
   * LinkedHashMap keeps addColumn order, which getColumns returns.
   */
  private final Map columns = new LinkedHashMap<>();
  private List primaryKey = null;

  public Table(String name)
  {
    this.name = name;
  }

  /**
   * A null name fails checkNotNull. A repeated name throws and leaves the first column in place.
   */
  public final void addColumn(String name,JdbcType sqlType,String typeName,
    int precision)
  {
    Preconditions.checkNotNull(name);
    if (columns.containsKey(name))
    {
      throw new IllegalArgumentException(
        "A column with name `" + name + "` was already added.");
    }
    columns.put(name,new Column(name,sqlType,typeName,precision));
  }

  public final Optional findColumn(String name)
  {
    Preconditions.checkNotNull(name);
    return Optional.ofNullable((Column) columns.get(name));
  }

  public final String getName()
  {
    return name;
  }

  public final List getColumns()
  {
    // A new list on each call, in insertion order.
    return new ArrayList(columns.values());
  }

  public List getPrimaryKey()
  {
    // Before setPrimaryKey has been called, an empty list is returned.
    if (primaryKey == null)
    {
      return Collections.emptyList();
    }
    return new ArrayList(primaryKey);
  }

  /**
   * A second call throws. Every name is checked before anything is stored, so a missing column
   * leaves the key unset.
   */
  public void setPrimaryKey(List primaryKey)
  {
    if (this.primaryKey != null)
    {
      throw new IllegalArgumentException(
        "A primary key has already been set.");
    }
    for (String col : (List<String>) primaryKey)
    {
      if (!columns.containsKey(col))
      {
        throw new IllegalArgumentException(
          "A column named `" + col + "` does not exist.");
      }
    }
    this.primaryKey = new ArrayList(primaryKey);
  }

}
