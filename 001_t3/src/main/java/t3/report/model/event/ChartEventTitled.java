package t3.report.model.event;

import java.util.Map;

/**
 * A chart that shows its title inside the chart as well.
 */
public class ChartEventTitled extends ChartEvent {

   public ChartEventTitled(String title, Map<String, ? extends Number> values) {
      super(title, values);
   }

   @Override
   public void accept(ChartListener listener) {
      listener.visit(this);
   }
}
