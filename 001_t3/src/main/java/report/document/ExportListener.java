package report.document;

/**
 * Told about the progress of writing a report, as a line of text.
 */
@FunctionalInterface
public interface ExportListener {

   void setText(String message);
}
