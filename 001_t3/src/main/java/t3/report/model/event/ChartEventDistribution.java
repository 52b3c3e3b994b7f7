package t3.report.model.event;

import java.util.Map;

/**
 * How often each value (or range of values) occurs, in value order.
 */
public class ChartEventDistribution extends ChartEvent {

   public ChartEventDistribution(String title, Map<String, ? extends Number> frequencies) {
      super(title, frequencies);
   }

   @Override
   public void accept(ChartListener listener) {
      listener.visit(this);
   }
}
