package t3.utils.sqlexport;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlFormat;
import t3.utils.sqlexport.format.SqlFormatBinding;

/**
 * Creates SQL formatting and identifier-handling restrictions based on a given
 * {@link SqlFormat} or actual database metadata.
 *
 * This is used to determine identifier length limits and identifier case conventions.
 *
 */
public class RestrictionsReader {

    /**
     * Creates a {@link SqlFormatBinding} with default restrictions for the specified format,
     * without database metadata.
     *
     * @param format the SQL format for which restrictions should be generated
     * @return a binding with format-level assumptions
     */
    public static SqlFormatBinding forFormat(SqlFormat format) {
        // Without metadata the binding keeps only the defaults of the format.
        return readRestrictions(format, null);
    }

    /**
     * Builds a {@link SqlFormatBinding} from the given format and optional JDBC metadata.
     * <p>
     * This method augments default format behavior with database-specific limits like maximum
     * identifier lengths and case sensitivity.
     * </p>
     *
     * @param format   the SQL format being emulated or exported
     * @param metaData the JDBC database metadata (nullable)
     * @return the finalized SQL format binding
     */
    public static SqlFormatBinding readRestrictions(SqlFormat format, DatabaseMetaData metaData) {
        SqlFormatBinding binding = new SqlFormatBinding(format);

        if (metaData != null) {
            try {
                // JDBC reports 0 here when there is no limit or the limit is unknown.
                binding.setMaxTableNameLength(metaData.getMaxTableNameLength());
                binding.setMaxColumnNameLength(metaData.getMaxColumnNameLength());
                binding.setLowerCaseIdentifiers(metaData.storesLowerCaseIdentifiers());
                binding.setUpperCaseIdentifiers(metaData.storesUpperCaseIdentifiers());
            } catch (SQLException e) {
                Logger.error(e, "Error reading SQL restrictions from database metadata.");
            }
        }

        return binding;
    }
}
