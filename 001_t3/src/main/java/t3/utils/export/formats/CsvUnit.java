/*
 * Describes a CSV file export that carries its own CsvOptions. FormattedUnit.createWriter calls
 * createFormatter, which wraps those options in a CsvWriter, so option changes made before the
 * writer is built are the ones used. The options are serialized as a nested map under "csvOptions"
 * and compared in equals and hashCode on top of the base source, target and format.
 */
package t3.utils.export.formats;

import java.util.Map;
import java.util.Objects;

import org.bson.Document;

import t3.utils.export.sink.format.CsvWriter;
import t3.utils.export.sink.format.RecordWriter;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.nodes.ExportSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.wizard2.ExportType;

public class CsvUnit extends FormattedUnit {

    /**
     * A no-argument unit starts with default options, so toMap and createFormatter have a value to
     * work with.
     */
    private CsvOptions csvOptions = new CsvOptions();

    public CsvUnit() {
        super(ExportType.CSV);
    }

    public CsvUnit(ExportSource source, ExportTarget target, CsvOptions csvOptions) {
        super(source, target, ExportType.CSV);
        this.csvOptions = csvOptions;
    }

    @Override
    public RecordWriter createFormatter() {
        // A new writer is built on each call, and it reads the options as they are at that moment.
        return new CsvWriter(csvOptions);
    }

    @Override
    public String getFileExtension() {
        return ".csv";
    }

    public CsvOptions getCsvOptions() {
        return csvOptions;
    }

    public void setCsvOptions(CsvOptions csvOptions) {
        this.csvOptions = csvOptions;
    }

    @Override
    protected Document getUnitSpecificDetails() {
        return null;
    }

    @Override
    public Map toMap() {
        Map m = super.toMap();
        // The options are nested as their own map, so fromMap must hand that sub-map back to
        // CsvOptions.fromMap.
        m.put("csvOptions", csvOptions.toMap());
        return m;
    }

    public static CsvUnit fromMap(ExportSource source, ExportTarget target, Map m) {
        // A missing "csvOptions" key passes null on to CsvOptions.fromMap.
        return new CsvUnit(source, target, CsvOptions.fromMap((Map) m.get("csvOptions")));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        CsvUnit other = (CsvUnit) o;
        return Objects.equals(csvOptions, other.csvOptions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), csvOptions);
    }

}
