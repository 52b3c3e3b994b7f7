package t3.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

import t3.utils.sqlexport.model.ColumnTypes;
import t3.utils.sqlexport.model.ExportField;
import t3.utils.sqlexport.model.SqlColumn;
import t3.utils.sqlexport.model.SqlTable;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;

/**
 * Maps each element of an array to a row of a table of its own, linked to the parent row by a
 * foreign key and, when an index column is named, numbered by its position from 0. Object
 * elements are mapped by their fields; other elements are mapped as a field named "value".
 */
public class ArrayRowsMapping extends CollectionFieldMapping {

    /** The field name other elements than objects are mapped under. */
    public static final String VALUE_FIELD = "value";

    /**
     * A blank name leaves the index column out, as does a null read from a stored map.
     */
    private String indexColumnName = "idx";

    public ArrayRowsMapping(ExportField exportField) {
        super(exportField);
        // Arrays always get a table of their own; this replaces the default relationship set by
        // the superclass.
        setRelationship(new ChildForeignKeyMapping());
    }

    public String getIndexColumnName() {
        return indexColumnName;
    }

    /** An empty name leaves the index column out. */
    public void setIndexColumnName(String indexColumnName) {
        this.indexColumnName = indexColumnName;
        changed("indexColumnName");
    }

    @Override
    void createDefaultMappings() {
        super.createDefaultMappings();
        // With no child mappings, elements go to a single "value" column of type ANY, so arrays of
        // scalars still give a column.
        if (getChildren().isEmpty()) {
            ExportField field = getExportField();
            ExportField element = new ExportField(field, VALUE_FIELD, ColumnTypes.ANY, true);
            ColumnFieldMapping value = new ColumnFieldMapping(element);
            add(VALUE_FIELD, value);
        }
    }

    @Override
    SqlTable buildTable(SchemaBuild build, Consumer<SqlTable> linkToParent) {
        // linkToParent runs before the element columns are built, so the foreign key comes first,
        // then the index column, then the element columns.
        return super.buildTable(build, table -> {
            linkToParent.accept(table);
            if (StringUtils.isNotBlank(indexColumnName)) {
                // Recorded per mapping so that mapRows can find the column again.
                build.indexColumns.put(this, build.addColumn(table, indexColumnName, SqlType.INT32));
            }
        });
    }

    @Override
    MappedRow mapRows(RowBuild build, Object value, MappedRow parent, Consumer<MappedRow> linkToParent) {
        // null never gets here, because map() skips it. Any other value that is not a List is
        // logged and gives no row.
        if (!(value instanceof List)) {
            build.log("Field " + getPath() + " holds no array; it gives no rows.");
            return null;
        }
        MappedRow row = null;
        List<?> elements = (List<?>) value;
        // null when the index column was left out.
        SqlColumn indexColumn = build.schema.indexColumns.get(this);
        // An empty array makes no row and returns null.
        for (int i = 0; i < elements.size(); i++) {
            row = build.newRow(this, parent);
            linkToParent.accept(row);
            if (indexColumn != null) {
                // The position from 0. For example, ["a","b"] gives rows with 0 and 1.
                build.put(row.row, indexColumn, new SqlValue(SqlType.INT32, i));
            }
            mapChildren(build, asObject(elements.get(i)), row);
        }
        // Only the last element's row is returned.
        return row;
    }

    @Override
    FieldMapping copy() {
        ArrayRowsMapping copy = new ArrayRowsMapping(getExportField());
        copyInto(copy);
        copy.indexColumnName = indexColumnName;
        return copy;
    }

    @Override
    Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        map.put("indexColumnName", indexColumnName);
        return map;
    }

    @Override
    void readMap(Map<String, Object> map) {
        super.readMap(map);
        // A missing key gives null, which leaves the index column out.
        indexColumnName = (String) map.get("indexColumnName");
    }
}
