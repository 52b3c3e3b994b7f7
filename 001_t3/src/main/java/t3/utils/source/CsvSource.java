/*
 * Wraps a CSV exporter as a dataset source. Each reader it creates runs the exporter on a thread
 * whose handle is stored here, so close() can interrupt that thread before closing the exporter.
 */
package t3.utils.source;

import java.io.IOException;

import t3.utils.export.ContentSource;
import t3.utils.export.csv.CsvExporter;
import t3.utils.export.formatoptions.CsvOptions;

/**
 * Represents a CSV file that has to be exported.
 */
public class CsvSource implements DatasetTask {

    final CsvExporter csvExporter;
    /**
     * Assigned by CsvReader when reading starts. It stays null if no reader ever asked for a
     * record.
     */
    Thread readerThread = null;

    public CsvSource(ContentSource inputSource, CsvOptions options)
            throws IOException {
        this.csvExporter = new CsvExporter(inputSource, options);
    }

    @Override
    public long estimateSize() {
        return csvExporter.getSizeEstimate();
    }

    @Override
    public void close() {
        // Interrupting first unblocks a producer that is waiting on a full queue.
        if (this.readerThread != null && this.readerThread.isAlive()) {
            this.readerThread.interrupt();
        }
        this.csvExporter.close();
    }

    @Override
    public String getDisplayString() {
        return "CSV";
    }

    @Override
    public TaskHandle createReader() {
        return new CsvReader(this);
    }
}
