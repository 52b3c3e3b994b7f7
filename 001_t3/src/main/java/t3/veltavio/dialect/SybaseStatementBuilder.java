package t3.veltavio.dialect;

import app.veltavio.SqlFormat;

/**
 * Sybase speaks Transact-SQL like SQL Server, so the SQL Server statements are used.
 */
public class SybaseStatementBuilder extends SqlServerDialect {

    /**
     * Adds nothing: every statement comes from SqlServerDialect with this format.
     */
    public SybaseStatementBuilder(SqlFormat sqlFormat) {
        super(sqlFormat);
    }
}
