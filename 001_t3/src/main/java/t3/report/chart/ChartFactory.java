/*
 * Turns analysed fields, field elements and chart events into JavaFX pie, bar and area charts,
 * each returned as an Optional that is empty when there is nothing to draw. The titleOf methods
 * give headings that follow the same case split as renderField. Every chart passes through size,
 * which pins preferred, minimum and maximum size to the constructor's dimensions and sets
 * animation from forExport.
 */
package t3.report.chart;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import javafx.scene.chart.AreaChart;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.Region;

import t3.analysis.model.AnalysisField;
import t3.analysis.model.ArrayField;
import t3.analysis.model.FieldElement;
import t3.analysis.model.ObjectField;
import t3.report.model.event.ChartEvent;
import t3.report.model.event.ChartEventDistribution;
import t3.report.model.event.ChartEventTitled;

/**
 * Draws the charts of an analysis report as JavaFX regions of a fixed size. Must be called on the
 * JavaFX thread.
 */
public class ChartFactory {

   /**
    * Used as preferred, minimum and maximum size alike, so every chart has exactly this size.
    */
   private final int width;
   private final int height;
   private final boolean forExport;

   /**
    * @param forExport charts for an image are not animated, so a snapshot shows them complete
    */
   public ChartFactory(int width, int height, boolean forExport) {
      this.width = width;
      this.height = height;
      this.forExport = forExport;
   }

   /**
    * The root gets the types of the fields on its level; any other field the share of each type it
    * takes.
    */
   public static Optional<String> titleOf(AnalysisField field) {
      if (field.isRoot()) {
         return Optional.of("Root Level Field Types");
      }
      return Optional.of("Types of Field '" + field.getName() + "'");
   }

   /**
    * Objects chart the presence of their fields, arrays the presence of each position; other types
    * have no chart.
    */
   public static Optional<String> titleOf(FieldElement element) {
      // Checked before getObjectField, in the same order as renderField(FieldElement), so a title
      // and its chart always agree.
      if (element instanceof ArrayField) {
         return Optional.of("Array Element Probabilities");
      }
      if (element.getObjectField() != null) {
         return Optional.of("Field Probabilities");
      }
      return Optional.empty();
   }

   public Optional<Region> renderField(AnalysisField field) {
      // A LinkedHashMap keeps insertion order, which becomes the order of bars or slices.
      Map<String, Number> counts = new LinkedHashMap<>();
      if (field.isRoot()) {
         ObjectField objectField = field.getObjectField();
         if (objectField == null) {
            return Optional.empty();
         }
         for (AnalysisField child : objectField.getFields()) {
            for (FieldElement element : child.getElements()) {
               // Counts how many child elements have each type. Children a (string) and b (string,
               // int) give string 2, int 1.
               counts.merge(element.getTypeName(), 1, (a, b) -> a.intValue() + b.intValue());
            }
         }
         // A root without an object field, or whose fields have no elements, yields no chart.
         return counts.isEmpty() ? Optional.empty() : Optional.of(barChart(null, "Fields", counts));
      }
      for (FieldElement element : field.getElements()) {
         // Each element's own count becomes one slice; a repeated type name would overwrite the
         // earlier entry.
         counts.put(element.getTypeName(), element.getCount());
      }
      return counts.isEmpty() ? Optional.empty() : Optional.of(pieChart(counts));
   }

   public Optional<Region> renderField(FieldElement element) {
      Map<String, Number> probabilities = new LinkedHashMap<>();
      if (element instanceof ArrayField) {
         int index = 0;
         for (AnalysisField position : ((ArrayField) element).getArrayElements()) {
            // Positions are labelled from "1"; a presence probability of 0.25 is plotted as 25.0
            // on the percent axis.
            probabilities.put(Integer.toString(++index), position.getPresenceProbability() * 100);
         }
      } else if (element.getObjectField() != null) {
         for (AnalysisField child : element.getObjectField().getFields()) {
            probabilities.put(child.getName(), child.getPresenceProbability() * 100);
         }
      }
      // An element that is neither an array nor an object, or one without children, gets no chart.
      return probabilities.isEmpty() ? Optional.empty() : Optional.of(barChart(null, "Probability (%)", probabilities));
   }

   /**
    * Distributions are drawn as an area over the values, every other chart as bars; a titled
    * event shows its title in the chart.
    */
   public Optional<Region> renderEvent(ChartEvent event) {
      if (event.getValues().isEmpty()) {
         return Optional.empty();
      }
      // Only ChartEventTitled carries its title into the chart; distribution and plain events get
      // null and show none.
      String title = event instanceof ChartEventTitled ? event.getTitle() : null;
      if (event instanceof ChartEventDistribution) {
         return Optional.of(areaChart(title, event.getValues()));
      }
      return Optional.of(barChart(title, "Count", event.getValues()));
   }

   private PieChart pieChart(Map<String, Number> values) {
      PieChart chart = new PieChart();
      // Each slice label carries its value, e.g. "string (12)".
      values.forEach((label, value) -> chart.getData().add(new PieChart.Data(label + " (" + value + ")", value.doubleValue())));
      return size(chart);
   }

   private BarChart<String, Number> barChart(String title, String valueLabel, Map<String, Number> values) {
      NumberAxis valueAxis = new NumberAxis();
      valueAxis.setLabel(valueLabel);
      BarChart<String, Number> chart = new BarChart<>(new CategoryAxis(), valueAxis);
      // The legend is hidden because each chart has a single series.
      chart.setLegendVisible(false);
      chart.getData().add(series(values));
      chart.setTitle(title);
      return size(chart);
   }

   private AreaChart<String, Number> areaChart(String title, Map<String, Number> values) {
      AreaChart<String, Number> chart = new AreaChart<>(new CategoryAxis(), new NumberAxis());
      chart.setLegendVisible(false);
      chart.getData().add(series(values));
      chart.setTitle(title);
      return size(chart);
   }

   private static XYChart.Series<String, Number> series(Map<String, Number> values) {
      XYChart.Series<String, Number> series = new XYChart.Series<>();
      // Points follow the map's iteration order, which for ChartEvent values is the order they
      // were supplied in.
      values.forEach((label, value) -> series.getData().add(new XYChart.Data<>(label, value)));
      return series;
   }

   private <T extends javafx.scene.chart.Chart> T size(T chart) {
      // Animation is turned off for export so a snapshot taken at once shows the finished chart.
      chart.setAnimated(!forExport);
      // Equal preferred, minimum and maximum sizes keep a layout from stretching or shrinking the
      // chart.
      chart.setPrefSize(width, height);
      chart.setMinSize(width, height);
      chart.setMaxSize(width, height);
      return chart;
   }
}
