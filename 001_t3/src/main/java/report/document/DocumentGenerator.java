/*
 * Builds an analysis report on a background thread and reports progress to the SWT UI. generate
 * either writes the document at once or first turns the charts into images and then writes. Chart
 * conversion registers ChartItems on the inherited nodes, renders them through a JavaFX
 * ChartRenderer and stores for each one a Runnable that later writes the chart. The writer thread
 * then emits the summary and statistics and, when charts exist, a numbered fields section that
 * walks nodes in list order and runs those Runnables. One CompletableFuture carries the result,
 * any failure and cancellation through all stages.
 */
package report.document;

import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.report.chart.ChartFactory;
import t3.analysis.model.AnalysisField;
import t3.analysis.model.AnalysisModel;
import t3.analysis.model.FieldElement;
import t3.utils.NamedThread;
import t3.utils.TextUtils;
import t3.utils.gui.chart.area.ChartRenderer;
import t3.utils.widgets.SwtHelper;

/**
 * A document generator can generate a report of a currently active analysis
 */
public class DocumentGenerator extends ReportSection {

   /**
    * Cap applied through TextUtils.truncate to the username and to field names in headings.
    */
   public static final int MAX_LABEL_LENGTH = 50;

   public DocumentGenerator(AnalysisModel analysis) {
      super(analysis);
   }

   /**
    * Generates the report
    *
    * @param parent   The parent composite
    * @param writer   The report writer to use
    * @param file     The file to write into
    * @param listener A text listener
    * @return A future
    */
   public CompletableFuture generate(Composite parent, ReportWriter writer, File file, ExportListener listener) {
      // Raw future shared by all stages; it ends holding the written File, an exception, or a
      // cancellation.
      CompletableFuture future = new CompletableFuture();
      // Wraps the caller's listener so texts are dropped once the future is cancelled and are
      // otherwise handed to the SWT UI thread via asyncExec, which lets background threads report
      // progress.
      ExportListener progressListener = text -> {
         if (future.isCancelled()) {
            return;
         }

         Display.getDefault().asyncExec(() -> listener.setText(text));
      };

      if (isWithoutCharts()) {
         // Report does not have any additional charts
         writeDocument(writer, future, progressListener, file);
      } else {
         // Report has additional charts
         convertCharts(parent, writer, future, progressListener).whenComplete((unused, ex) -> {
            // A failed chart render makes allOf fail, so the document is not written and the error
            // is passed on to the caller's future.
            if (ex != null) {
               future.completeExceptionally(ex);
            } else {
               writeDocument(writer, future, progressListener, file);
            }
         });
      }

      // Returned before the work finishes; cancelling it suppresses further progress texts and
      // interrupts the writer thread.
      return future;
   }

   /**
    * Writes the report document after all charts have been converted
    * @param writer The writer to use
    * @param future The future to complete once the report file has been written
    * @param listener The listener to update
    * @param file The target file
    */
   private void writeDocument(ReportWriter writer, CompletableFuture future, ExportListener listener, File file) {
      // Reported on the calling thread; the wrapped listener still forwards it to the UI thread.
      listener.setText("Generating document body...");

      // Document writing runs on this thread so the caller is not blocked while the summary, body
      // and file are produced.
      NamedThread thread = new NamedThread(() -> {
         try {
            String comment = Analysis.rootNode.getComment();
            // trim makes a whitespace-only comment count as empty as well.
            if (comment.trim().length() == 0) {
               // No set description
               comment = "(No description available. To provide one, add a comment to the root node of the analysis)";
            }

            // Any scan mode not matched below keeps the '[Custom]' label.
            String scanMode = "[Custom]";
            switch (Analysis.getScanMode()) {
               case ALL_DOCS:
                  scanMode = "All documents";
                  break;

               case FIRST_DOCS:
                  scanMode = "First documents";
                  break;

               case LAST_DOCS:
                  scanMode = "Last documents";
                  break;

               case RANDOM_DOCS:
                  scanMode = "Random sampling";
                  break;
            }

            // TimeUnit.convert truncates, so a duration of 1999 ms is shown as 1 seconds.
            writer.writeSummary(
                    "Analysis Report",
                    comment,
                    Analysis.getFileName() + "." + Analysis.getFileExtension(),
                    "Duration:\t\t" + TimeUnit.SECONDS.convert(
                            Analysis.getDurationMillis(),
                            TimeUnit.MILLISECONDS) + " seconds\n" +
                            "Start-Time:\t\t" + Analysis.getStartTime() + "\n" +
                            "End-Time:\t\t" + Analysis.getEndTime() + "\n" +
                            "Username:\t\t" + TextUtils.truncate(Analysis.getUsername(), MAX_LABEL_LENGTH) + "\n" +
                            "Analyzed Documents:\t" + Analysis.getAnalyzedDocumentCount() + "\n" +
                            "Scan Mode:\t\t" + scanMode);
            writer.writeStatistics(Analysis.getNodeCount(), Analysis.getFieldCount(), Analysis.getDocumentCount());

            // Same check as in generate: without charts, only the summary and statistics are
            // written and no body or fields section is added.
            if (!isWithoutCharts()) {
               // Write sections describing charts
               writer.beginBody();
               writeFieldsSection(writer);
            }

            // The file is written only after all content has been handed to the writer, then the
            // written file is used as the future's value.
            writer.writeFile(file, listener);
            SwtHelper.completeFutureWithValue(future, file);
         } catch (Exception e) {
            // Any exception from building or writing the document is logged and turned into a
            // failed future.
            Logger.error(e, "Unexpected exception while generating documentation.");
            SwtHelper.failFutureOnUi(future, e);
         }
      }, "Documentation writer");

      if (future.isCancelled()) {
         // Cancelled, so we won't start the thread
         return;
      }

      // This callback runs on every completion but only acts on cancellation; normal completion or
      // failure leaves the thread alone.
      future.whenComplete((BiConsumer<File, Throwable>) (file1, throwable) -> {
         if (future.isCancelled()) {
            // Cancelled -> interrupt the writer thread
            thread.interrupt();
         }
      });

      thread.start();
   }

   /**
    * Converts charts to images using JavaFX
    * @param parent The parent composite
    * @param writer The writer to use
    * @param future The future to complete
    * @param progressListener The progress listener
    */
   private CompletableFuture<Void> convertCharts(Composite parent, ReportWriter writer, CompletableFuture future, ExportListener progressListener) {
      // Charts are rendered at 800x500; the scene below adds 10 px padding on each side, giving
      // 820x520.
      ChartFactory factory = new ChartFactory(800, 500, true);
      ChartRenderer renderer = new ChartRenderer(parent);
      progressListener.setText("Converting charts to images...");

      // Register the charts of each node
      nodes.forEach(node -> {
         // A field gets one chart of its own; every other node value is treated as a FieldElement,
         // whose further charts arrive through a ChartVisitor listener.
         if (node.value instanceof AnalysisField) {
            AnalysisField field = (AnalysisField) node.value;
            ChartItem item = new ChartItem();
            item.region = () -> factory.renderField(field);
            item.runnableFactory = r -> this.addChart(writer, ChartFactory.titleOf(field).orElse(""), r);

            node.charts.add(item);
         } else {
            // This cast throws ClassCastException for a node value that is neither an
            // AnalysisField nor a FieldElement.
            FieldElement element = (FieldElement) node.value;
            ChartItem item = new ChartItem();
            item.region = () -> factory.renderField(element);
            item.runnableFactory = r -> this.addChart(writer, ChartFactory.titleOf(element).orElse(""), r);

            node.charts.add(item);
            // The visitor appends to the same node.charts list after this item, so the element's
            // own chart comes first in the written order.
            element.addListener(new ChartVisitor(this, factory, writer, node));
         }
      });

      // Total number of charts for the progress
      long total = nodes.stream().flatMap(n -> n.charts.stream()).count();

      // Render the charts
      AtomicInteger count = new AtomicInteger();
      // Each chart is rendered through the renderer together with the outer future, and allOf
      // completes once every render has finished, failing if any of them fails.
      return CompletableFuture.allOf(nodes.stream()
              .flatMap(n -> n.charts.stream())
              .map(
                      chartItem -> renderer.render(() -> chartItem.region.get().map(region -> {
                         // Each rendered region is wrapped in an opaque white, top-centred pane so
                         // the image has a plain background and a margin.
                         StackPane pane = new StackPane();
                         pane.setBackground(new Background(new BackgroundFill(new Color(1, 1, 1, 1), CornerRadii.EMPTY, Insets.EMPTY)));
                         pane.getChildren().add(region);
                         pane.setPadding(new Insets(10));
                         pane.setAlignment(Pos.TOP_CENTER);
                         return new Scene(pane, 820, 520);
                      }), future).thenAccept(s -> {
                         // A null result leaves runnable null, so that chart is skipped when the
                         // body is written.
                         if (s != null) {
                            chartItem.runnable = chartItem.runnableFactory.apply(s);
                         }

                         // The counter is incremented once per finished chart; e.g. the third of
                         // 12 finished charts shows (3/12).
                         progressListener.setText("Converting charts to images (" + count.incrementAndGet() + "/" + total + ")...");
                      })
              ).collect(Collectors.toList()).toArray(new CompletableFuture[0]));
   }

   /**
    * Writes a chart image to the file
    *
    * @param writer The report writer to use
    * @param title  The title of the chart
    * @param bytes  The image bytes
    * @return A runnable that will write the section describing the chart
    */
   final Runnable addChart(ReportWriter writer, String title, byte[] bytes) {
      // The image is saved now, during conversion, while its reference is written only when the
      // returned Runnable runs, which places charts in node order in the body.
      String filename = writer.saveImage("chart", bytes);
      return () -> writer.writeChart(title, filename);
   }

   /**
    * Writes information about fields to the document
    *
    * @param writer The report writer to use
    */
   private void writeFieldsSection(ReportWriter writer) {
      // Opens the fields section; the writer thread calls it only when charts exist, after
      // beginBody.
      writer.writeHeading(HeadingStyle.Heading1, "Fields Details");
      writer.writeParagraph(writer
              .newBuilder()
              .appendText("The following chart shows the type distribution of fields present inside the root document. " +
                      "This does not include any deeper path, just the root level.")
              .build());

      // Write charts for root (root does not write itself)
      nodes.get(0).charts.forEach(item -> {
         if (item.runnable != null) {
            item.runnable.run();
         }
      });

      // Write each field (including children)
      nodes.stream().skip(1).forEach(n -> writeNode(writer, n));
   }

   /**
    * Writes a single node into the report
    *
    * @param writer The writer to use
    * @param node   The node to write
    */
   private void writeNode(ReportWriter writer, ReportNode node) {
      // Same split as in convertCharts: any value that is not an AnalysisField is cast to
      // FieldElement.
      if (node.value instanceof AnalysisField) {
         writeObjectNode(writer, node);
      } else {
         writeArrayNode(writer, node);
      }
   }

   /**
    * Appends each index followed by a dot: [2, 1, 3] gives '2.1.3.', and an empty list gives ''.
    */
   private String buildNumbering(List<Integer> numbers) {
      return numbers.stream()
              .map(Object::toString)
              .reduce("", (s, s2) -> s + s2 + ".");
   }

   private HeadingStyle headingLevel(int level) {
      // The depth is clamped to 1..9, e.g. 0 maps to Heading1 and 12 to Heading9, so the default
      // branch is never reached.
      switch (Math.max(1, Math.min(9, level))) {
         case 1:
            return HeadingStyle.Heading1;

         case 2:
            return HeadingStyle.Heading2;

         case 3:
            return HeadingStyle.Heading3;

         case 4:
            return HeadingStyle.Heading4;

         case 5:
            return HeadingStyle.Heading5;

         case 6:
            return HeadingStyle.Heading6;

         case 7:
            return HeadingStyle.Heading7;

         case 8:
            return HeadingStyle.Heading8;

         case 9:
            return HeadingStyle.Heading9;

         default:
            throw new IllegalArgumentException();
      }
   }

   private void writeObjectNode(ReportWriter writer, ReportNode node) {
      // Heading depth equals the number of indices; e.g. indices [2, 1] give a Heading2 titled
      // '2.1. Field' followed by the truncated name.
      writer.writeHeading(headingLevel(node.indices.size()), buildNumbering(node.indices) + " Field '" + TextUtils.truncate(((AnalysisField) node.value).getName(), MAX_LABEL_LENGTH) + "'");
      writeDescription(writer, ((AnalysisField)node.value).getComment());
      writeFieldProbabilities(writer, (AnalysisField) node.value);

      // Charts whose render produced no image have a null runnable and are skipped.
      node.charts.forEach(item -> {
         if (item.runnable != null) {
            item.runnable.run();
         }
      });
   }

   private void writeFieldProbabilities(ReportWriter writer, AnalysisField field) {
      ReportBuilder builder = writer.newBuilder();
      // Exactly one of three texts is chosen, checked in this order: fields directly under the
      // root, array elements, then any other field.
      if (field.getParent().isRoot()) {
         // Field is located at root level
         builder.appendText("This field is located inside the root document and " +
                 "has a probability of ")
                 .appendValue(TextUtils.formatProbability(field.getPresenceProbability()))
                 .appendText(" to be present.")
                 .appendLineBreak()
                 .appendText("The following chart shows all the types that this field assumes over the sampled data-set.");

         builder.appendLineBreak();
      } else if (field.isArrayElement()) {
         // Field is array element -> contains index probabilities
         int index = Integer.parseInt(field.getArrayIndex());
         // Ordinals 1, 2 and 3 get special forms and every other number gets 'th', e.g. 4 becomes
         // '4th'; a non-numeric array index already throws NumberFormatException in parseInt and
         // fails the report.
         String indexText = Integer.toString(index) + "th";
         switch (index) {
            case 1:
               indexText = "1st";
               break;

            case 2:
               indexText = "2nd";
               break;

            case 3:
               indexText = "3rd";
               break;

            default:
               break;
         }

         builder
                 .appendText("When an instance of the parent ")
                 .appendField(field.getParent())
                 .appendText(" of this field is of type Array, then the probability for it having a ")
                 .appendValue(indexText)
                 .appendText(" element is ").appendValue(TextUtils.formatProbability(field.getPresenceProbability()))
                 .appendText(".")
                 .appendLineBreak()
                 .appendText("Including all possible instances of its parent, the probability for this field " +
                         "being the ")
                 .appendValue(indexText)
                 .appendText(" element in an array is ")
                 .appendValue(TextUtils.formatProbability(field.getPathProbability()))
                 .appendText(".")
                 .appendLineBreak()
                 .appendText("Across all documents in the sampled data set, there is a ")
                 .appendValue(TextUtils.formatProbability(field.getDocumentProbability()))
                 .appendText(" chance to encounter a value at path ")
                 .appendField(field)
                 .appendText(".");
      } else {
         // Standard field
         builder
                 .appendText("When an instance of the parent ")
                 .appendField(field.getParent())
                 .appendText(" of this field is of type Object, then the probability for this field to occur " +
                         "is ")
                 .appendValue(TextUtils.formatProbability(field.getPresenceProbability()))
                 .appendText(".")
                 .appendLineBreak()
                 .appendText("Including all possible instances of its parent, the probability " +
                         "for this field to occur is ")
                 .appendValue(TextUtils.formatProbability(field.getPathProbability()))
                 .appendText(".")
                 .appendLineBreak()
                 .appendText("Across all documents in the sampled data set, there is a ")
                 .appendValue(TextUtils.formatProbability(field.getDocumentProbability()))
                 .appendText(" chance to encounter a value at path ")
                 .appendField(field)
                 .appendText(".");
      }

      // The paragraph is written once, after whichever branch filled the builder.
      writer.writeParagraph(builder.build());
   }

   private void writeTypeProbabilities(ReportWriter writer, FieldElement element) {
      // Both branches produce the same sentences and differ only in naming the value an 'array
      // element' or a 'field'.
      ReportBuilder builder = writer.newBuilder();

      // Generate description message
      if (element.getField().isArrayElement()) {
         builder
                 .appendText("The probability that the array element ")
                 .appendField(element.getField())
                 .appendText(" is of type ")
                 .appendValue(element.getTypeName())
                 .appendText(" is ")
                 .appendValue(TextUtils.formatProbability(element.getProbability()))
                 .appendText(".")
                 .appendLineBreak()
                 .appendText("Across all documents in the sampled data set, there is a ")
                 .appendValue(TextUtils.formatProbability(element.getDocumentProbability()))
                 .appendText(" chance to encounter a ")
                 .appendValue(element.getTypeName())
                 .appendText(" value at path ")
                 .appendField(element.getField())
                 .appendText(".");
      } else {
         builder
                 .appendText("The probability that the field ")
                 .appendField(element.getField())
                 .appendText(" is of type ")
                 .appendValue(element.getTypeName())
                 .appendText(" is ")
                 .appendValue(TextUtils.formatProbability(element.getProbability()))
                 .appendText(".")
                 .appendLineBreak()
                 .appendText("Across all documents in the sampled data set, there is a ")
                 .appendValue(TextUtils.formatProbability(element.getDocumentProbability()))
                 .appendText(" chance to encounter a ")
                 .appendValue(element.getTypeName())
                 .appendText(" value at path ")
                 .appendField(element.getField())
                 .appendText(".");
      }

      writer.writeParagraph(builder.build());
   }

   private void writeDescription(ReportWriter writer, String description) {
      // Null or whitespace-only descriptions write nothing, so no empty text block appears.
      if (description != null && !description.trim().isEmpty()) {
         writer.writeText(description);
      }
   }

   private void writeArrayNode(ReportWriter writer, ReportNode node) {
      // Element nodes are headed by their type name instead of a field name, at the depth given by
      // their indices.
      writer.writeHeading(headingLevel(node.indices.size()), buildNumbering(node.indices) + " Instance of type " + ((FieldElement)node.value).getTypeName());
      writeDescription(writer, ((FieldElement)node.value).getComment());
      writeTypeProbabilities(writer, (FieldElement) node.value);

      // As for field nodes, only charts with a rendered image write anything.
      node.charts.forEach(item -> {
         if (item.runnable != null) {
            item.runnable.run();
         }
      });
   }
}
