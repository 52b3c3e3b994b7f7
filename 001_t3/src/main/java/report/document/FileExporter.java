package report.document;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.analysis.model.AnalysisField;
import t3.analysis.model.AnalysisModel;
import t3.analysis.model.FieldElement;
import t3.utils.NamedThread;
import t3.utils.widgets.SwtHelper;

/**
 * Writes the results of an analysis as a CSV file: one row per type a field takes, in report
 * order, with the field's and the type's probabilities.
 */
public class FileExporter extends ReportSection {

   static final String[] HEADER = {"Field", "Type", "Count", "Type Probability", "Type Document Probability",
           "Field Presence Probability", "Field Path Probability", "Field Document Probability"};

   public FileExporter(AnalysisModel analysis) {
      super(analysis);
   }

   /**
    * Writes the file on its own thread; the listener hears its progress and the future completes with
    * the file, or fails with the error, on the UI thread.
    */
   public CompletableFuture<Void> export(File file, ExportListener listener) {
      CompletableFuture<Void> future = new CompletableFuture<>();
      // The listener is called on the UI thread because the write runs on its own thread.
      // asyncExec does not wait for it.
      ExportListener uiListener = text -> Display.getDefault().asyncExec(() -> listener.setText(text));
      new NamedThread(() -> {
         try {
            uiListener.setText("Writing " + file.getName() + "...");
            write(file);
            uiListener.setText("Analysis written to " + file.getAbsolutePath());
            SwtHelper.completeFutureWithValue(future, file);
         } catch (Exception e) {
            Logger.error(e, "Failed to export the analysis to " + file);
            // A failure part way leaves the file partly written. The error reaches the caller only
            // through the future.
            SwtHelper.failFutureOnUi(future, e);
         }
      }, "Analysis export").start();
      return future;
   }

   void write(File file) throws IOException {
      // An existing file is overwritten. It is written as UTF-8 in the default CSV format: comma
      // separated, quoted where needed, CRLF line ends.
      try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8);
           CSVPrinter printer = new CSVPrinter(out, CSVFormat.DEFAULT)) {
         // The cast passes the header as the record's values, one per column.
         printer.printRecord((Object[]) HEADER);
         for (ReportNode node : nodes) {
            // Only type elements become rows. The root and field nodes are skipped because their
            // figures repeat in every element row.
            if (!(node.value instanceof FieldElement)) {
               continue;
            }
            FieldElement element = (FieldElement) node.value;
            AnalysisField field = element.getField();
            // The values must stay in the same order as HEADER.
            printer.printRecord(field.isRoot() ? "(root)" : field.getPath(), element.getTypeName(), element.getCount(),
                    element.getProbability(), element.getDocumentProbability(),
                    field.getPresenceProbability(), field.getPathProbability(), field.getDocumentProbability());
         }
      }
   }
}
