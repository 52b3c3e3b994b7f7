package t3.report.model.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A chart offered by an analysed element: a title and its values, one per label, in order.
 */
public class ChartEvent {

   private final String title;
   private final Map<String, Number> values;

   public ChartEvent(String title, Map<String, ? extends Number> values) {
      this.title = title;
      this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
   }

   public String getTitle() {
      return title;
   }

   public Map<String, Number> getValues() {
      return values;
   }

   /**
    * Calls the listener's visit for this event's own kind.
    */
   public void accept(ChartListener listener) {
      listener.visit(this);
   }
}
