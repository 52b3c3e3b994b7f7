/*
 * Keeps the history of scripts that have been run as one lazily created instance. Its list is
 * stored under "scripts" in its own settings file. Loading turns each stored map back into a
 * HistoryEntry.
 */
package t3.eldanex.shell;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.eldanex.history.BoundedHistory;
import t3.eldanex.history.HistoryItem;

/**
 * Lazily created singleton, bounded history of the scripts run in IntelliShell, in its own
 * settings file.
 */
public class TabLevel extends BoundedHistory {
  private static TabLevel instance;

  private TabLevel() {}

  public static TabLevel getInstance() {
    if (instance == null) instance = new TabLevel();
    return instance;
  }

  @Override
  protected String getListKey() {
    return "scripts";
  }

  @Override
  protected String getFileName() {
    return "intellishell-history.settings";
  }

  @Override
  protected List<HistoryItem> loadItems() {
    var list = loadFromFile();
    // A null from the file read is passed on as null rather than as an empty list.
    if (list == null) return null;

    List<HistoryItem> result = new ArrayList<>();
    // Only used to look up the map keys
    var sample = new HistoryEntry("", null);
    for (Map<String, Object> item : list) {
      var stamp = item.get(sample.getTimestampKey());
      Instant instant = null;
      // A timestamp stored as anything but a Long stays null here and is filled in later by
      // assignMissingTimestamps.
      if (stamp instanceof Long) instant = Instant.ofEpochMilli((long) stamp);
      // The script text is read under the entry type's key, "script". If that key is missing,
      // String.valueOf yields the text "null".
      result.add(new HistoryEntry(String.valueOf(item.get(sample.getType())), instant));
    }

    return assignMissingTimestamps(result);
  }
}
