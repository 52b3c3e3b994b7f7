/*
 * An immutable map from dataset name to its current row. withRow returns a copy with one row added
 * or replaced, so a context handed to a nested query is never changed by its siblings.
 */
package t3.utils.dataset;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import t3.veltavio.schema.Row;

class RowContext {
  private final Map<String, Row> rowsByName;

  private RowContext(Map<String, Row> rows) {
    this.rowsByName = Collections.unmodifiableMap(new HashMap<>(rows));
  }

  public Row getRow(String key) {
    return rowsByName.get(key);
  }

  public boolean hasRow(String key) {
    return rowsByName.containsKey(key);
  }

  public static RowContext ofRow(String key, Row value) {
    Map<String, Row> rowsByName = new HashMap<>();
    rowsByName.put(key, value);
    return new RowContext(rowsByName);
  }

  public RowContext withRow(String key, Row value) {
    Map<String, Row> rowsByName2 = new HashMap<>(rowsByName);
    rowsByName2.put(key, value);
    return new RowContext(rowsByName2);
  }
}
