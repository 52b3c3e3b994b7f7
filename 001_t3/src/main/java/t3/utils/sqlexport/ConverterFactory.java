package t3.utils.sqlexport;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.function.Function;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlFormat;
import t3.utils.sqlexport.model.ColumnType;
import t3.utils.sqlexport.mongomappings.MappingBindings;
import t3.veltavio.tosql.SqlType;

/**
 * Makes the converter giving the default SQL type of field values for a target.
 */
public final class ConverterFactory {

    private ConverterFactory() {
    }

    /**
     * Objects and arrays become JSON where the format has a JSON type and, for a server target,
     * the server lists one among its types; else text.
     *
     * @param metaData the metadata of the target connection, or null for a script
     */
    public static Function<ColumnType, SqlType> create(SqlFormat format, DatabaseMetaData metaData) {
        // Without metadata (a script), the format alone decides. A null format means text for
        // objects and arrays.
        boolean json = format != null && format.isJsonTypeSupported() && (metaData == null || hasJsonType(metaData));
        // The decision is made once here, and the converter reuses it for every column.
        return type -> MappingBindings.defaultSqlType(type, json);
    }

    private static boolean hasJsonType(DatabaseMetaData metaData) {
        try (java.sql.ResultSet types = metaData.getTypeInfo()) {
            while (types.next()) {
                String name = types.getString("TYPE_NAME");
                // Names are compared without case, and JSONB also counts as a JSON type.
                if ("JSON".equalsIgnoreCase(name) || "JSONB".equalsIgnoreCase(name)) {
                    return true;
                }
            }
            return false;
        } catch (SQLException e) {
            Logger.warn(e, "Could not read the types of the target database.");
            // If the server's types cannot be read, JSON is assumed, because the format already
            // supports it.
            return true;
        }
    }
}
