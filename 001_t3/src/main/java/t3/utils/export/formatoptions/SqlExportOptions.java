/*
 * Carries the settings for an SQL export: table and schema name, whether to emit DROP and CREATE
 * statements and an auto primary key, the SQL format, the chosen document fields and a column
 * mapping per field name. The SettingsMap constructor and saveSettings persist only the scalar
 * settings. toMap and fromMap also carry the field mappings and the selected fields. Column
 * mappings are created lazily in getOrCreateColumnMapping and kept in the shared fieldMappings
 * map, which callers can also reach directly. equals compares all of this state, and it compares
 * the selected fields in order.
 */
package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javafx.util.Pair;

import org.apache.commons.lang3.StringUtils;

import app.veltavio.SqlFormat;
import t3.utils.appprops.SettingsMap;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.export.SqlColumnMapping;

/**
 * RDBMS export options.
 */
public class SqlExportOptions {
    /**
     * Marked transient, so default Java serialization skips it; toMap stores it instead as name
     * and type-name pairs.
     */
    public transient List<DocumentField> selectedFields = new ArrayList<>();
    /**
     * Table name
     */
    public String tableName = "table_name";

    /**
     * Schema name. Null if none
     */
    public String schemaName = null;

    /**
     * At the start of the SQL file, add DROP TABLE <tablename>
     */
    public boolean useDropTableStmt = true;

    /**
     * At the start of the SQL file, add CREATE TABLE <tablename>
     */
    public boolean useCreateTableStmt = true;

    /**
     * Whether or not to generate an auto primary key
     */
    public boolean useAutoPrimaryKey = false;

    /**
     * The SQL format.
     */
    public SqlFormat sqlFormat = SqlFormat.availableExportFormats().get(0);

    /**
     * Field name → Column mapping
     */
    public final Map fieldMappings = new HashMap<>();

    public SqlExportOptions() {

    }

    public SqlExportOptions(SettingsMap settings) {
        loadSettings(settings);
    }

    /**
     * Falls back to the first available export format when the field is null, without changing the
     * field itself.
     */
    public SqlFormat getSqlFormat() {
        return sqlFormat != null ? sqlFormat : SqlFormat.availableExportFormats().get(0);
    }

    /**
     * Looks up by field name only. A mapping is built from the field and stored on the first
     * request, so later calls for the same name return that same object, even if the field's type
     * differs.
     */
    public SqlColumnMapping getOrCreateColumnMapping(DocumentField field) {
        String fieldName = field.getName();
        SqlColumnMapping mapping = (SqlColumnMapping) fieldMappings.get(fieldName);
        if (mapping == null) {
            mapping = new SqlColumnMapping(field);
            fieldMappings.put(
                    fieldName,
                    mapping
            );
        }

        return mapping;
    }

    /**
     * Both branches leave fieldName mapped to the given mapping, so any earlier mapping for that
     * name is dropped.
     */
    public void putColumnMapping(String fieldName, SqlColumnMapping mapping) {
        if (fieldMappings.containsKey(fieldName)) {
            fieldMappings.replace(fieldName, mapping);
        } else {
            fieldMappings.put(fieldName, mapping);
        }
    }

    /**
     * Returns the live map, so changes made by callers alter these options, including their equals
     * and hashCode.
     */
    public Map getFieldMappings() {
        return fieldMappings;
    }

    /**
     * Refills the existing list rather than replacing it, so the list object stays the same.
     * Because the list is cleared first, a null argument empties the list and then throws from
     * addAll.
     */
    public void setSelectedFields(Collection selectedFields) {
        this.selectedFields.clear();
        this.selectedFields.addAll(selectedFields);
    }

    /**
     * Each read falls back to the current field value, so keys missing from a partial settings map
     * keep the defaults.
     */
    private void loadSettings(SettingsMap settings) {
        if (settings != null) {
            tableName = settings.getString("tableName", tableName);
            useCreateTableStmt = settings.getBoolean("useCreateTableStmt", useCreateTableStmt);
            useDropTableStmt = settings.getBoolean("useDropTableStmt", useDropTableStmt);
            useAutoPrimaryKey = settings.getBoolean("useAutoPrimaryKey", useAutoPrimaryKey);

            // An integer sqlFormatIndex is clamped into the range of available formats and then
            // removed from the settings; -1 means absent. Example with 3 formats: index 7 picks
            // the last format and index -5 picks the first.
            int formatIdx = settings.getInt("sqlFormatIndex", -1);
            if (formatIdx != -1) {
                sqlFormat = SqlFormat.availableExportFormats().get(
                        Math.max(0, Math.min(SqlFormat.availableExportFormats().size() - 1, formatIdx)));
                settings.remove("sqlFormatIndex");
            }

            // Read after the index, so a non-blank format name overrides it. valueOf throws
            // IllegalArgumentException for a name that is not a constant.
            String sql = settings.getString("sqlFormat", null);
            if (!StringUtils.isBlank(sql)) {
                sqlFormat = SqlFormat.valueOf(sql);

            }

            schemaName = settings.getString("schemaName", schemaName);
        }
    }

    /**
     * Stores the format only by name under "sqlFormat", which loadSettings reads in place of the
     * index key. The selected fields and field mappings are not written here.
     */
    public void saveSettings(SettingsMap settings) {
        if (settings != null) {
            settings.putString("tableName", tableName);
            settings.putBoolean("useCreateTableStmt", useCreateTableStmt);
            settings.putBoolean("useDropTableStmt", useDropTableStmt);
            settings.putBoolean("useAutoPrimaryKey", useAutoPrimaryKey);
            settings.putEnum("sqlFormat", sqlFormat);
            settings.putString("schemaName", schemaName);
        }
    }

    /**
     * Builds a nested map in which each column mapping becomes its own map and the format is
     * stored by name. A null sqlFormat makes name() throw NullPointerException here.
     */
    public Map toMap() {
        Map map = new HashMap<>();
        map.put("tableName", tableName);
        map.put("useCreateTableStmt", useCreateTableStmt);
        map.put("useDropTableStmt", useDropTableStmt);
        map.put("useAutoPrimaryKey", useAutoPrimaryKey);
        map.put("sqlFormat", sqlFormat.name());
        map.put("schemaName", schemaName);

        Map fieldMap = new HashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) fieldMappings.entrySet()) {
            fieldMap.put(entry.getKey(), ((SqlColumnMapping) entry.getValue()).toMap());
        }
        map.put("fieldMappings", fieldMap);

        List selected = new ArrayList<>();
        for (DocumentField field : selectedFields) {
            // Keeps only the name and type name, which are the two values fromMap uses to rebuild
            // each DocumentField.
            selected.add(new Pair<>(field.getName(), field.getFieldType().name()));
        }
        map.put("selectedFields", selected);


        return map;
    }

    /**
     * Reverses toMap. The boolean casts unbox, so a missing boolean key throws
     * NullPointerException. A missing fieldMappings or selectedFields entry also throws, as does a
     * null or unknown format name.
     */
    public static SqlExportOptions fromMap(Map map) {
        String tableName = (String) map.get("tableName");
        boolean useCreateTableStmt = (boolean) map.get("useCreateTableStmt");
        boolean useDropTableStmt = (boolean) map.get("useDropTableStmt");
        boolean useAutoPrimaryKey = (boolean) map.get("useAutoPrimaryKey");
        SqlFormat sqlFormat = SqlFormat.valueOf((String) map.get("sqlFormat"));
        String schemaName = (String) map.get("schemaName");

        Map fieldMap = (Map) map.get("fieldMappings");
        Map fieldMappings = new HashMap<>();
        for (Object e : fieldMap.entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            fieldMappings.put(entry.getKey(), SqlColumnMapping.fromMap((Map) entry.getValue()));
        }

        List selected = new ArrayList<>();
        // Each element must be a Pair of field name and FieldType name, in the form toMap writes
        // it.
        for (Pair p : (List<Pair>) map.get("selectedFields")) {
            selected.add(new DocumentField((String) p.getKey(), FieldType.valueOf((String) p.getValue())));
        }

        SqlExportOptions options = new SqlExportOptions();
        options.tableName = tableName;
        options.useCreateTableStmt = useCreateTableStmt;
        options.useDropTableStmt = useDropTableStmt;
        options.useAutoPrimaryKey = useAutoPrimaryKey;
        options.sqlFormat = sqlFormat;
        options.schemaName = schemaName;
        // Fills the new instance's existing map and list, because fieldMappings is final and
        // cannot be reassigned.
        options.fieldMappings.putAll(fieldMappings);
        options.selectedFields.addAll(selected);


        return options;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SqlExportOptions that = (SqlExportOptions) o;

        // Selected fields are equal only when the sizes match and every position has the same name
        // and type. The same fields in another order are therefore unequal.
        boolean selectedEquals = selectedFields.size() == that.selectedFields.size();
        if (selectedEquals) {
            for (int i = 0; i < selectedFields.size(); i++) {
                DocumentField first = selectedFields.get(i);
                DocumentField second = that.selectedFields.get(i);

                if (!first.getName().equals(second.getName()) ||
                        !Objects.equals(first.getFieldType(), second.getFieldType())) {
                    selectedEquals = false;
                    break;
                }
            }
        }

        return useDropTableStmt == that.useDropTableStmt &&
                useCreateTableStmt == that.useCreateTableStmt &&
                useAutoPrimaryKey == that.useAutoPrimaryKey &&
                selectedEquals &&
                Objects.equals(tableName, that.tableName) &&
                Objects.equals(schemaName, that.schemaName) &&
                sqlFormat == that.sqlFormat &&
                Objects.equals(fieldMappings, that.fieldMappings);
    }

    @Override
    public int hashCode() {

        // Hashes the same eight values that equals compares.
        return Objects.hash(
                selectedFields, tableName, schemaName, useDropTableStmt, useCreateTableStmt, useAutoPrimaryKey, sqlFormat, fieldMappings);
    }
}
