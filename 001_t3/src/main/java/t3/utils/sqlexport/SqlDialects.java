package t3.utils.sqlexport;

import app.veltavio.SqlFormat;
import t3.utils.sqlexport.format.SqlFormatBinding;

/**
 * The dialects mappings are bound to: a SQL format with the identifier restrictions of its
 * target, none until a server tells them.
 */
public final class SqlDialects {

    private SqlDialects() {
    }

    public static SqlFormatBinding forFormat(SqlFormat format) {
        // Each call returns a new binding, with no identifier restrictions until they are set.
        return new SqlFormatBinding(format);
    }
}
