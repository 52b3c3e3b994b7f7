/*
 * Holds the JSON export settings on top of the shared formatted-unit fields: the output format,
 * whether documents are wrapped in an array, and whether commas go between them. createFormatter
 * copies these into a fresh JsonFormatOptions for a JsonWriter. toMap and fromMap round-trip them
 * through a plain map, storing the format by enum name. equals and hashCode add them to the
 * parent's comparison, so two units differing only in a flag are not equal.
 */
package t3.utils.export.formats;

import java.util.Map;
import java.util.Objects;

import org.bson.Document;

import t3.utils.export.ExportFormat;
import t3.utils.export.formatoptions.JsonFormatOptions;
import t3.utils.export.nodes.ExportSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.wizard2.ExportType;
import t3.utils.export.sink.format.JsonWriter;
import t3.utils.export.sink.format.RecordWriter;

public class JsonExportOptions extends FormattedUnit {
    /**
     * Defaults for the no-argument constructor: mongo-shell JSON, no array wrapper, no commas
     * between documents.
     */
    private ExportFormat jsonFormat = ExportFormat.JSON_MONGO_SHELL;
    private boolean exportAsArray = false;
    private boolean commasBetweenDocuments = false;

    public JsonExportOptions() {
        super(ExportType.JSON);
    }

    public JsonExportOptions(ExportSource source, ExportTarget target, ExportFormat jsonFormat, boolean exportAsArray, boolean commasBetweenDocuments) {
        super(source, target, ExportType.JSON);
        this.jsonFormat = jsonFormat;
        this.exportAsArray = exportAsArray;
        this.commasBetweenDocuments = commasBetweenDocuments;
    }

    public ExportFormat getJsonFormat() {
        return jsonFormat;
    }

    public void setJsonFormat(ExportFormat jsonFormat) {
        this.jsonFormat = jsonFormat;
    }

    public boolean isExportAsArray() {
        return exportAsArray;
    }

    public void setExportAsArray(boolean exportAsArray) {
        this.exportAsArray = exportAsArray;
    }

    public boolean isCommasBetweenDocuments() {
        return commasBetweenDocuments;
    }

    public void setCommasBetweenDocuments(boolean commasBetweenDocuments) {
        this.commasBetweenDocuments = commasBetweenDocuments;
    }

    @Override
    public RecordWriter createFormatter() {
        JsonFormatOptions options = new JsonFormatOptions(jsonFormat);
        options.exportAsArray = exportAsArray;
        options.commasBetweenDocuments = commasBetweenDocuments;
        return new JsonWriter(options);
    }

    @Override
    public String getFileExtension() {
        return ".json";
    }

    @Override
    public Document getUnitSpecificDetails() {
        Document details = new Document();
        details.append("jsonFormat", jsonFormat.userFriendlyString);
        return details;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("jsonFormat", jsonFormat.name());
        map.put("exportAsArray", exportAsArray);
        map.put("commasBetweenDocuments", commasBetweenDocuments);
        return map;
    }

    public static JsonExportOptions fromMap(ExportSource source, ExportTarget target, Map map) {
        // The format is read by enum constant name, so a name not among the ExportFormat constants
        // throws, and a missing flag entry fails when it is unboxed to boolean.
        ExportFormat jsonFormat = ExportFormat.valueOf((String) map.get("jsonFormat"));
        boolean exportAsArray = (boolean) map.get("exportAsArray");
        boolean commasBetweenDocuments = (boolean) map.get("commasBetweenDocuments");
        return new JsonExportOptions(source, target, jsonFormat, exportAsArray, commasBetweenDocuments);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        JsonExportOptions that = (JsonExportOptions) o;
        return exportAsArray == that.exportAsArray && commasBetweenDocuments == that.commasBetweenDocuments && jsonFormat == that.jsonFormat;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), jsonFormat, exportAsArray, commasBetweenDocuments);
    }
}
