/*
 * Keeps the bounded history of executed aggregation queries in its own settings file, under the
 * list key "aggregations". The singleton's loadItems turns each stored map into a BookmarkedQuery
 * that holds only the query text and the timestamp. It then lets assignMissingTimestamps fill the
 * entries whose timestamp was absent.
 */
package t3.eldanex.aggregation;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.eldanex.history.BoundedHistory;

public class AggregationHistoryStore extends BoundedHistory {
   private static AggregationHistoryStore instance;

   @Override
   protected String getListKey() {
      return "aggregations";
   }

   @Override
   protected String getFileName() {
      return "aggregation-history.settings";
   }

   private AggregationHistoryStore() {
   }

   public static AggregationHistoryStore getInstance() {
      if(instance == null)
         instance = new AggregationHistoryStore();

      return instance;
   }

   @Override
   protected List loadItems() {
      List items = this.loadFromFile();
      // A null from loadFromFile is passed on as null, not turned into an empty list.
      if(items == null)
         return null;
      else {
         List bookmarks = new ArrayList();
         // Only used to look up the keys of the stored entries
         BookmarkedQuery template = new BookmarkedQuery("", (Instant)null);

         for(Map map : (List<Map>) items) {
            Object tsObj = map.get(template.getTimestampKey());
            Instant timestamp = null;
            // Only Long values are read as epoch-millisecond timestamps. Anything else leaves the
            // timestamp null, and no name is set for history entries.
            if(tsObj instanceof Long)
               timestamp = Instant.ofEpochMilli(((Long)tsObj).longValue());

            String query = String.valueOf(map.get(template.getType()));
            bookmarks.add(new BookmarkedQuery(query, timestamp));
         }

         return this.assignMissingTimestamps(bookmarks);
      }
   }
}
