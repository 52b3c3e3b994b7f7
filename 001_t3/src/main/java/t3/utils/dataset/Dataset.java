/*
 * Base for named datasets. Each has a map form whose DATASET_TYPE entry tells fromMap which
 * subclass to rebuild.
 */
package t3.utils.dataset;

import java.util.Map;

public abstract class Dataset {
  static final String TYPE_KEY = "DATASET_TYPE";
  static final String TYPE_FULL_TABLE = "FULL_TABLE";
  static final String TYPE_CUSTOM_QUERY = "CUSTOM_SQL_QUERY";

  private String name;

  public Dataset(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  abstract Map toMap();

  static Dataset fromMap(Map map) {
    final String type = (String) map.get(TYPE_KEY);
    // A map with no type entry is read as a full-table dataset. An unknown type throws
    // UnsupportedOperationException.
    if (type == null) return FullTableDataset.fullTableFromMap(map);
    switch (type) {
      case TYPE_FULL_TABLE:
        return FullTableDataset.fullTableFromMap(map);
      case TYPE_CUSTOM_QUERY:
        return CustomQueryDataset.customFromMap(map);
      default:
        throw new UnsupportedOperationException();
    }
  }
}
