/*
 * Static helpers for reading table metadata and mapping SQL column value types onto document field
 * types, plus the sorted lists of field types offered for mapping.
 */
package app.veltavio;

import t3.veltavio.jdbc.TableDescription;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.veltavio.connection.ResultCursor;
import t3.veltavio.jdbc.SqlConnection;
import t3.veltavio.schema.Column;
import t3.veltavio.schema.ValueType;
import app.utils.document.FieldType;

public class SchemaUtils {

    public static TableDescription getTableMetadata(SqlConnection connection, QualifiedName id) throws DatabaseException {
        return SchemaUtils.getSingleTableMetadata(connection, id.getCatalog(), id.getSchema(), id.getTable());
    }

    /**
     * Exactly one table must match; zero or several raise DatabaseException, which lists the
     * qualified names of any matches: two hits give "... Expected one result but got 2. The
     * results are: a.s.t, b.s.t."
     */
    public static TableDescription getSingleTableMetadata(SqlConnection connection, String catalog, String schema, String tableName)
            throws DatabaseException {
        List<TableDescription> tables = connection.getTables(catalog, schema, tableName, null);
        if (tables.size() != 1) {
            String fullId = formatQualifiedName(catalog, schema, tableName);
            List<String> ids = tables.stream()
                    .map(table -> formatQualifiedName(table.getCatalog(), table.getSchema(), table.getName()))
                    .collect(Collectors.toList());
            throw new DatabaseException("Error when trying to read metadata for table " + fullId + ". Expected one result but got "
                    + tables.size() + "." + (tables.isEmpty() ? "" : " The results are: " + StringUtils.join(ids, ", ") + "."));
        }
        return tables.get(0);
    }

    /**
     * Joins the non-null parts with dots, so (null, "public", "users") gives "public.users" and
     * three nulls give an empty string.
     */
    private static String formatQualifiedName(String catalog, String schema, String tableName) {
        return Lists.newArrayList(catalog, schema, tableName).stream()
                .filter(Objects::nonNull)
                .collect(Collectors.joining("."));
    }

    /**
     * Runs the statement for the columns of its result; the cursor is closed by try-with-resources.
     */
    public static List readAllRecords(SqlConnection connection, String statement) {
        try (ResultCursor cursor = connection.executeQuery(statement)) {
            return cursor.getColumns();
        }
    }

    /**
     * A type not in allowedTypes falls back to UNDEFINED, even when UNDEFINED is not in the list,
     * and JSON columns always give UNDEFINED. An INT64 column with scalarFieldTypes gives
     * NUMBER_LONG, but with a list lacking that type it gives UNDEFINED.
     */
    public static FieldType mapFieldType(Column column, List allowedTypes) {
        FieldType type = convertColumnType(column);
        if (!allowedTypes.contains(type)) {
            type = FieldType.UNDEFINED;
        }
        return type;
    }

    private static FieldType convertColumnType(Column column) {
        ValueType targetType = column.getValueType();
        switch (targetType) {
            case BOOL:
                return FieldType.BOOLEAN;
            case BYTES:
                return FieldType.BINARY;
            case DOUBLE:
                return FieldType.NUMBER;
            case INT32:
                return FieldType.NUMBER_INT;
            case INT64:
                return FieldType.NUMBER_LONG;
            case DECIMAL:
                return FieldType.NUMBER_DECIMAL;
            case TIMESTAMP:
                return FieldType.DATE;
            case JSON:
                return FieldType.UNDEFINED;
            case STRING:
                return FieldType.STRING;
            // Value types without a case are logged and treated as text.
            default:
                Logger.error("Unhandled target type: " + targetType);
                return FieldType.STRING;
        }
    }

    /**
     * Dot-joins two name parts and drops a null one: ("a","b") gives "a.b", (null,"b") gives "b",
     * and two nulls give null.
     */
    public static String joinNames(String name1, String name2) {
        if (name1 == null && name2 == null) {
            return null;
        } else if (name2 == null) {
            return name1;
        } else if (name1 == null) {
            return name2;
        } else {
            return name1 + '.' + name2;
        }
    }

    /**
     * Both lists are unmodifiable and sorted by description, with UNDEFINED placed first; the
     * scalar list leaves out ARRAY, OBJECT and NULL.
     */
    public static final List allFieldTypes;
    public static final List scalarFieldTypes;

    static {
        List fieldTypes = Lists.newArrayList(
                FieldType.STRING,
                FieldType.NUMBER,
                FieldType.NUMBER_INT,
                FieldType.NUMBER_LONG,
                FieldType.NUMBER_DECIMAL,
                FieldType.BOOLEAN,
                FieldType.DATE,
                FieldType.BINARY,
                FieldType.REGEX,
                FieldType.OBJECT_ID,
                FieldType.ARRAY,
                FieldType.OBJECT,
                FieldType.NULL);

        List scalarTypes = Lists.newArrayList(
                FieldType.STRING,
                FieldType.NUMBER,
                FieldType.NUMBER_INT,
                FieldType.NUMBER_LONG,
                FieldType.NUMBER_DECIMAL,
                FieldType.BOOLEAN,
                FieldType.DATE,
                FieldType.BINARY,
                FieldType.REGEX,
                FieldType.OBJECT_ID);

        // Sorting happens before UNDEFINED is inserted, so UNDEFINED stays at index 0 whatever its
        // description.
        fieldTypes.sort(Comparator.comparing(FieldType::getDescription));
        scalarTypes.sort(Comparator.comparing(FieldType::getDescription));
        fieldTypes.add(0, FieldType.UNDEFINED);
        scalarTypes.add(0, FieldType.UNDEFINED);

        allFieldTypes = Collections.unmodifiableList(fieldTypes);
        scalarFieldTypes = Collections.unmodifiableList(scalarTypes);
    }
}
