/*
 * Supplies SQL dialects through the ValueProvider getters, each building a new instance. The Raw
 * getters pass an unversioned SqlFormat, and the other getters pass a versioned format of the same
 * database. MySQL, SQL Server, Oracle and PostgreSQL have both kinds, while Sybase and DB2 have
 * only a Raw getter. Because every call constructs a fresh dialect, tables registered on one
 * returned dialect are not seen by another.
 */
package t3.veltavio.dialect;

import app.veltavio.SqlFormat;
import app.veltavio.ValueProvider;

class DialectFactory implements ValueProvider {

    @Override
    public AbstractSqlDialect getRawValue() {
        return new MysqlDialect(SqlFormat.MYSQL);
    }

    @Override
    public AbstractSqlDialect getValue() {
        return new MysqlDialect(SqlFormat.MYSQL_5_7);
    }

    @Override
    public AbstractSqlDialect getRawKey() {
        return new SqlServerDialect(SqlFormat.MSSQL);
    }

    @Override
    public AbstractSqlDialect getKey() {
        return new SqlServerDialect(SqlFormat.MSSQL_2016);
    }

    @Override
    public AbstractSqlDialect getRawName() {
        return new OracleDialect(SqlFormat.ORACLE);
    }

    @Override
    public AbstractSqlDialect getName() {
        return new OracleDialect(SqlFormat.ORACLE_12C);
    }

    @Override
    public AbstractSqlDialect getRawType() {
        // PostgreSqlGenerator serves as the PostgreSQL dialect for both the POSTGRE and
        // POSTGRE_9_2 formats.
        return new PostgreSqlGenerator(SqlFormat.POSTGRE);
    }

    @Override
    public AbstractSqlDialect getType() {
        return new PostgreSqlGenerator(SqlFormat.POSTGRE_9_2);
    }

    @Override
    public AbstractSqlDialect getRawId() {
        return new SybaseStatementBuilder(SqlFormat.SYBASE);
    }

    @Override
    public AbstractSqlDialect getRawSource() {
        return new Db2Dialect(SqlFormat.DB2);
    }
}
