package t3.report.model.event;

import java.util.Map;

/**
 * A chart of counts, one per label.
 */
public class ChartEventCount extends ChartEvent {

   public ChartEventCount(String title, Map<String, ? extends Number> counts) {
      super(title, counts);
   }

   @Override
   public void accept(ChartListener listener) {
      listener.visit(this);
   }
}
