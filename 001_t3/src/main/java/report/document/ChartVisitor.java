/*
 * Turns chart events delivered to a FieldElement listener into ChartItem entries on one
 * ReportNode, without rendering anything itself. Each visit stores a region supplier that asks the
 * ChartFactory to render the event. It also stores a runnableFactory that takes the rendered image
 * bytes, saves the image and returns a Runnable that later writes the chart into the report body.
 * DocumentGenerator renders the regions, applies the factories and runs the resulting Runnables in
 * node order.
 */
package report.document;

import t3.report.chart.ChartFactory;
import t3.report.model.event.ChartEvent;
import t3.report.model.event.ChartEventCount;
import t3.report.model.event.ChartEventDistribution;
import t3.report.model.event.ChartEventTitled;
import t3.report.model.event.ChartEventTypes;
import t3.report.model.event.ChartListener;

/**
 * A listener that adds the charts of an element to a document node
 */
class ChartVisitor implements ChartListener {

   /**
    * Renders the event regions; the generator passes in the same factory it uses for its own field
    * charts.
    */
   final ChartFactory analyzer;
   final ReportWriter writer;
   final ReportNode node;
   final DocumentGenerator owner;

   ChartVisitor(DocumentGenerator owner, ChartFactory analyzer, ReportWriter writer, ReportNode node) {
      this.owner = owner;
      this.analyzer = analyzer;
      this.writer = writer;
      this.node = node;
   }

   @Override
   public void visit(ChartEvent event) {
      ChartItem item = new ChartItem();
      // Rendering is deferred until the supplier is called, so visiting an event costs nothing
      // until the charts are converted.
      item.region = () -> analyzer.renderEvent(event);
      item.runnableFactory = r -> this.owner.addChart(this.writer, event.getTitle(), r);
      node.charts.add(item);
   }

   @Override
   public void visit(ChartEventTypes chartEventTypes) {
      ChartItem item = new ChartItem();
      item.region = () -> this.analyzer.renderEvent(chartEventTypes);
      // Unlike the other events, the image is saved here instead of through owner.addChart, so the
      // returned Runnable can add a summary paragraph after the chart; e.g. min 0, max 12, average
      // 3.5 and 4 zero entries are stated in that order.
      item.runnableFactory = r -> {
         String file = this.writer.saveImage("chart", r);
         return () -> {
            this.writer.writeChart(chartEventTypes.getTitle(), file);
            this.writer.writeParagraph(this.writer.newBuilder()
                    .appendText("The ")
                    .appendKeyword(chartEventTypes.getValueTypeName())
                    .appendText(" within the sampled data-set is always between ")
                    .appendValue(chartEventTypes.getMinValue() + "")
                    .appendText(" and ")
                    .appendValue(chartEventTypes.getMaxValue() + "")
                    .appendText(", with an average of ")
                    .appendValue(chartEventTypes.getAverageValue() + "")
                    .appendText(". There are ")
                    .appendValue(chartEventTypes.getZeroCount() + "")
                    .appendText(" entries with a zero ")
                    .appendKeyword(chartEventTypes.getValueTypeName() + "")
                    .appendText(".")
                    .build());
         };
      };

      node.charts.add(item);
   }

   @Override
   public void visit(ChartEventCount chartEventCount) {
      ChartItem item = new ChartItem();
      item.region = () -> this.analyzer.renderEvent(chartEventCount);
      item.runnableFactory = r -> this.owner.addChart(this.writer, chartEventCount.getTitle(), r);
      node.charts.add(item);
   }

   @Override
   public void visit(ChartEventDistribution chartEventDistribution) {
      ChartItem item = new ChartItem();
      item.region = () -> this.analyzer.renderEvent(chartEventDistribution);
      // Distribution charts always get this fixed title instead of one taken from the event.
      item.runnableFactory = r -> this.owner.addChart(this.writer, "Value Distribution", r);
      node.charts.add(item);
   }

   @Override
   public void visit(ChartEventTitled event) {
      ChartItem item = new ChartItem();
      item.region = () -> this.analyzer.renderEvent(event);
      item.runnableFactory = r -> this.owner.addChart(this.writer, event.getTitle(), r);
      node.charts.add(item);
   }

}
