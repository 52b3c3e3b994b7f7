/*
 * Lazily created single store of named SQL bookmarks: it reads raw entry maps from a file in the
 * roaming directory and turns each one into a named SqlItem.
 */
package t3.eldanex.actions2;


import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.eldanex.history.HistoryItem;
import t3.eldanex.history.HistoryStore;
import t3.eldanex.history.LoadResult;
import t3.utils.AppPaths;
import t3.utils.TextUtils;

public class SqlBookmarks extends HistoryStore {
  private static SqlBookmarks instance;
  
  private SqlBookmarks() {}
  
  public static SqlBookmarks getInstance() {
    if (instance == null) instance = new SqlBookmarks();
    return instance;
  }
  
  @Override
  protected LoadResult loadStore() {
    var list = readEntryMaps();
    // A null entry list yields an empty store with no save flagged.
    if (list == null) return new LoadResult(new ArrayList<>(), false);
    
    List<HistoryItem> result = new ArrayList<>();
    // Only used to look up the map keys
    var sample = new SqlItem("", null);
    // Counter for generated names, so two blank names in a row become "Acme Blank Bookmark Entry
    // 1" and "Acme Blank Bookmark Entry 2".
    int blankCount = 0;
    for (Map item : list) {
      var stamp = item.get(sample.getTimestampKey());
      Instant instant = null;
      // Only a Long stamp is read as epoch milliseconds; any other type leaves the time null.
      if (stamp instanceof Long) instant = Instant.ofEpochMilli((long) stamp);
      var script = String.valueOf(item.get(sample.getType()));
      var hi = new SqlItem(script, instant);
      
      var name = String.valueOf(item.get(sample.getNameKey()));
      if (TextUtils.isBlank(name)) {
        ++blankCount;
        name = "Acme Blank Bookmark Entry " + blankCount;
      }
      hi.setName(name);
      result.add(hi);
    }
    
    // Checked before timestamps are filled in, since none would be missing afterwards.
    boolean missingStamp = result.stream().anyMatch(e -> e.getTimestamp() == null);
    result = assignMissingTimestamps(result);
    
    // Renamed blank entries or filled-in timestamps mean the store must be saved again
    boolean updateHappened = false;
    if (blankCount > 0) {
      updateHappened = true;
      Logger.warn(blankCount + " blank script bookmark name converted");
    }
    
    return new LoadResult(result, updateHappened || missingStamp);
  }
  
  @Override
  protected Path getStoreFile() {
    // Bookmarks live in their own file, apart from the history file.
    return AppPaths.resolveInRoamingDirectory("sql-bookmark.settings");
  }
}
