package t3.report.model.event;

import java.util.Map;

/**
 * A chart of a measure of the values of one type (for example the length of strings), with the
 * measure's minimum, maximum, average and the number of values where it is zero.
 */
public class ChartEventTypes extends ChartEvent {

   private final String valueTypeName;
   private final Number minValue;
   private final Number maxValue;
   private final double averageValue;
   private final long zeroCount;

   public ChartEventTypes(String title, Map<String, ? extends Number> values, String valueTypeName, Number minValue,
           Number maxValue, double averageValue, long zeroCount) {
      super(title, values);
      this.valueTypeName = valueTypeName;
      this.minValue = minValue;
      this.maxValue = maxValue;
      this.averageValue = averageValue;
      this.zeroCount = zeroCount;
   }

   /** The name of the measure, e.g. "string length". */
   public String getValueTypeName() {
      return valueTypeName;
   }

   public Number getMinValue() {
      return minValue;
   }

   public Number getMaxValue() {
      return maxValue;
   }

   public double getAverageValue() {
      return averageValue;
   }

   public long getZeroCount() {
      return zeroCount;
   }

   @Override
   public void accept(ChartListener listener) {
      listener.visit(this);
   }
}
