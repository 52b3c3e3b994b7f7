/*
 * Immutable mapping of one SQL column to a target field name and field type. It can be built from
 * any ExtendedFieldInfo and written to or read from a versioned map. ExportContext stores its
 * field settings as these objects, which fixes their values at the time they are set.
 */
package t3.utils.export.importunit;

import java.util.HashMap;
import java.util.Map;

import t3.veltavio.settings.ExtendedFieldInfo;
import app.utils.document.FieldType;

class FieldSpec implements ExtendedFieldInfo {

    private static final int VERSION = 1;

    private final String sqlColumnName;
    private final FieldType mongoType;
    private final String mongoFieldName;

    public FieldSpec(String sqlColumnName, FieldType mongoType, String mongoFieldName) {
        this.sqlColumnName = sqlColumnName;
        this.mongoType = mongoType;
        this.mongoFieldName = mongoFieldName;
    }

    /**
     * Takes the label as the column name, together with the field type and field name, each read
     * once from the given info.
     */
    public FieldSpec(ExtendedFieldInfo source) {
        this(source.getLabel(), source.getFieldType(), source.getFieldName());
    }

    @Override
    public String getLabel() {
        return sqlColumnName;
    }

    @Override
    public FieldType getFieldType() {
        return mongoType;
    }

    @Override
    public String getFieldName() {
        return mongoFieldName;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("version", VERSION);
        map.put("sqlColumnName", sqlColumnName);
        map.put("mongoPreferredType", mongoType.name());
        map.put("mongoFieldName", mongoFieldName);

        return map;
    }

    public static FieldSpec fromMap(Map map) {
        // The type name is resolved before the version is checked, so an unknown name throws
        // IllegalArgumentException even for a map of another version.
        FieldType type = FieldType.valueOf((String) map.get("mongoPreferredType"));
        if (type.equals(FieldType.TIMESTAMP)) {
            type = FieldType.DATE;  // stored TIMESTAMP types are loaded as DATE
        }
        int version = (int) map.get("version");
        if (version == VERSION) {
            return new FieldSpec(
                (String) map.get("sqlColumnName"),
                type,
                (String) map.get("mongoFieldName"));
        } else {
            // Any version other than the current one is rejected.
            throw new UnsupportedOperationException();
        }
    }
}
