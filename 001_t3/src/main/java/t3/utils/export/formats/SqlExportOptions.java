/*
 * Turns the nested SQL settings into a writer whose label is built from the export source. It
 * nests those settings under the sqlOptions key when converting to a map, and reads them back from
 * there. Equality compares the nested settings object after the parent's fields.
 */
package t3.utils.export.formats;

import java.util.Map;
import java.util.Objects;

import org.bson.Document;

import t3.utils.export.nodes.ExportSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.wizard2.ExportType;
import t3.utils.export.sink.format.RecordWriter;
import t3.utils.export.sink.format.SqlWriter;

/**
 * Export options for SQL output. The SQL settings are held as one formatoptions.SqlExportOptions object, which
 * is passed to the writer as is.
 */
public class SqlExportOptions extends FormattedUnit {
    private t3.utils.export.formatoptions.SqlExportOptions sqlFormatOptions;

    public SqlExportOptions() {
        super(ExportType.SQL);
        // The no-argument constructor starts with default SQL settings, so the writer always gets
        // a settings object unless null is passed in or set.
        sqlFormatOptions = new t3.utils.export.formatoptions.SqlExportOptions();
    }

    public SqlExportOptions(ExportSource source, ExportTarget target, t3.utils.export.formatoptions.SqlExportOptions sqlFormatOptions) {
        super(source, target, ExportType.SQL);
        this.sqlFormatOptions = sqlFormatOptions;
    }

    public t3.utils.export.formatoptions.SqlExportOptions getSqlFormatOptions() {
        return sqlFormatOptions;
    }

    public void setSqlFormatOptions(t3.utils.export.formatoptions.SqlExportOptions sqlFormatOptions) {
        this.sqlFormatOptions = sqlFormatOptions;
    }

    @Override
    public RecordWriter createFormatter() {
        // The label joins the source's type string and source string with a colon and a space; for
        // example A and b give A: b.
        return new SqlWriter(getSource().getTypeString() + ": " + getSource().getSourceString(), sqlFormatOptions);
    }

    @Override
    public String getFileExtension() {
        return ".sql";
    }

    @Override
    protected Document getUnitSpecificDetails() {
        return null;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("sqlOptions", sqlFormatOptions.toMap());
        return map;
    }

    public static SqlExportOptions fromMap(ExportSource source, ExportTarget target, Map map) {
        // Reads back the nested map that toMap stores under sqlOptions, with the source and target
        // passed in from outside.
        return new SqlExportOptions(source, target, t3.utils.export.formatoptions.SqlExportOptions.fromMap((Map) map.get("sqlOptions")));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        SqlExportOptions that = (SqlExportOptions) o;
        return Objects.equals(sqlFormatOptions, that.sqlFormatOptions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), sqlFormatOptions);
    }
}
