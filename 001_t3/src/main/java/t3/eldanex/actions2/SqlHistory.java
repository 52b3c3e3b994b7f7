/*
 * Lazily created single bounded history of run SQL scripts, stored under the "sqlqueries" key in
 * its own settings file; each saved map becomes an unnamed SqlItem with its timestamp.
 */
package t3.eldanex.actions2;


import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.eldanex.history.BoundedHistory;
import t3.eldanex.history.HistoryItem;

public class SqlHistory extends BoundedHistory {
  private static SqlHistory instance;
  
  private SqlHistory() {}
  
  public static SqlHistory getInstance() {
    if (instance == null) instance = new SqlHistory();
    return instance;
  }
  
  @Override
  protected String getListKey() {
    return "sqlqueries";
  }
  
  @Override
  protected String getFileName() {
    return "sql-history.settings";
  }
  
  @Override
  protected List loadItems() {
    var list = loadFromFile();
    // A null read is returned as null, not as an empty list.
    if (list == null) return null;
    
    List<HistoryItem> result = new ArrayList<>();
    // Only used to look up the map keys
    var sample = new SqlItem("", null);
    for (Map item : list) {
      var stamp = item.get(sample.getTimestampKey());
      Instant instant = null;
      if (stamp instanceof Long) instant = Instant.ofEpochMilli((long) stamp);
      var script = String.valueOf(item.get(sample.getType()));
      result.add(new SqlItem(script, instant));
    }
    
    // Entries without a Long stamp get a time filled in by the inherited helper before the list is
    // returned.
    return assignMissingTimestamps(result);
  }
}
