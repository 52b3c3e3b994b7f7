package app.analysis.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The file formats documentation can be generated in, with their file extensions and the filter
 * names shown for them.
 */
enum OutputFormat {
    Docx("Microsoft Word (DOCX)", "docx", "Word documents (*.docx)"),
    Csv("Comma-separated values (CSV)", "csv", "CSV files (*.csv)");

    private final String displayName;
    /**
     * LinkedHashMap keeps insertion order, so file dialog filters keep the order of their entries.
     * Each constant puts exactly one.
     */
    final Map<String, String> extensions = new LinkedHashMap<>();

    OutputFormat(String displayName, String extension, String filterName) {
        this.displayName = displayName;
        extensions.put(extension, filterName);
    }

    String displayName() {
        return displayName;
    }

    /** Extension (without dot) to the name of its file filter. */
    Map<String, String> extensions() {
        // Returns the live map rather than a copy, so a caller's change is seen by every later
        // user of the constant.
        return extensions;
    }
}
