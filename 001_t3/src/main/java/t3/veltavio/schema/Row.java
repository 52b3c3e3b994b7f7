/*
 * One row of values with a slot per column name, kept in the order given. setValue and getValue
 * find a slot by linear search over the names. Each lookup is proportional to the column count,
 * and an unknown name throws.
 */
package t3.veltavio.schema;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class Row
{
  private Value[] values;

  private List columnNames;

  public Row(List columnNames)
  {
    Preconditions.checkNotNull(columnNames);
    // Names are copied so later changes to the caller's list cannot shift slot indices. The value
    // array is sized once from the count.
    this.columnNames = new ArrayList(columnNames);
    values = new Value[columnNames.size()];
  }

  public void setValue(String name,Value value)
  {
    Preconditions.checkNotNull(name);
    Preconditions.checkNotNull(value);
    values[columnIndex(name)] = value;
  }

  public Value getValue(String name)
  {
    Preconditions.checkNotNull(name);
    return values[columnIndex(name)];
  }

  /**
   * With duplicate names, the first match wins. A name with no match throws
   * IllegalArgumentException instead of returning a missing index.
   */
  private Integer columnIndex(String name)
  {
    Integer result = null;
    for (int i = 0;i < columnNames.size();i++)
    {
      if (((String) columnNames.get(i)).equals(name))
      {
        result = i;
        break;
      }
    }

    if (result == null)
    {
      throw new IllegalArgumentException(
        "Table contains no column named '" + name + "'.");
    }

    return result;
  }

  /**
   * Returns the backing array itself, in column order. Slots never set are null.
   */
  public Value[] getValues()
  {
    return values;
  }

  public String getColumnName(int i)
  {
    return (String) columnNames.get(i);
  }
}
