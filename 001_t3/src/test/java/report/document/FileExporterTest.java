/*
 * Exports a two-document analysis model to a CSV file and checks that the exporter's listener runs
 * on the SWT display thread. The test thread keeps that display's event loop turning until the
 * returned future is done, with a 10-second limit.
 */
package report.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.analysis.AnalysisRoot;
import t3.analysis.SampleMode;
import t3.analysis.model.AnalysisModel;

class FileExporterTest {

    /** The CSV documentation is written off the UI thread; its progress and its end come back on it. */
    @Test
    void csvDocumentationReportsOnTheUiThread(@TempDir Path dir) throws Exception {
        AnalysisModel model = new AnalysisModel(new AnalysisRoot("shop", "customers", false), new Document(), null,
                SampleMode.ALL_DOCS, 0, false);
        model.addDocument(new Document("name", "Ada").append("age", 36));
        model.addDocument(new Document("name", "Alan"));
        File file = dir.resolve("customers.csv").toFile();
        Display display = Display.getDefault();
        List<Thread> listenerThreads = new ArrayList<>();

        CompletableFuture<?> written = new FileExporter(model).export(file, text -> listenerThreads.add(Thread.currentThread()));
        long end = System.currentTimeMillis() + 10_000;
        // Events are dispatched while any are pending, with a 10 ms sleep when none are; without
        // this loop, work posted to the display would not run here.
        while (!written.isDone() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }

        assertEquals(file, written.get());
        // Exactly two listener calls are expected, and both must be on the display thread.
        assertEquals(List.of(display.getThread(), display.getThread()), listenerThreads);
        String csv = Files.readString(file.toPath());
        // name is present in both documents and age in only one, matching the counts 2 and 1 in
        // the CSV lines.
        assertTrue(csv.contains("name,String,2") && csv.contains("age,Int32,1"), csv);
    }
}
