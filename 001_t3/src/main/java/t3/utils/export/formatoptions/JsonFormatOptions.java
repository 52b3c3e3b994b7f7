package t3.utils.export.formatoptions;

import t3.utils.bson2.json.settings.JsonSettings;
import t3.utils.export.ExportFormat;

/**
 * How documents are written as JSON: the JSON flavour, whether the documents form one array, and
 * whether commas separate them.
 */
public class JsonFormatOptions {

    /**
     * Fixed at construction, while the two flags below may be changed afterwards.
     */
    public final ExportFormat jsonFormat;
    public boolean exportAsArray = false;
    public boolean commasBetweenDocuments = false;

    public JsonFormatOptions() {
        this(ExportFormat.JSON_MONGO_SHELL);
    }

    public JsonFormatOptions(ExportFormat jsonFormat) {
        this.jsonFormat = jsonFormat;
    }

    /**
     * The shell and simple formats are indented over several lines; the single line and
     * mongoexport formats put each document on one line.
     */
    public JsonSettings getJsonSettings() {
        // Every other format, including a null one, gives unindented output.
        boolean indent = jsonFormat == ExportFormat.JSON_MONGO_SHELL || jsonFormat == ExportFormat.JSON_SIMPLE_MULTILINE;
        return new JsonSettings(jsonFormat, indent);
    }
}
