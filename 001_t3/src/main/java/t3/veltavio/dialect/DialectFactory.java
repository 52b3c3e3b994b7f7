package t3.veltavio.dialect;

import app.veltavio.SqlFormat;
import app.veltavio.ValueProvider;

/**
 * The dialect class is chosen by database family. The SqlFormat passed along separates versions,
 * and nativeSqlType uses it to pick column types.
 */
class DialectFactory implements ValueProvider {

    @Override
    public AbstractSqlDialect createMySql() {
        return new MysqlDialect(SqlFormat.MYSQL);
    }

    @Override
    public AbstractSqlDialect createMySql57() {
        return new MysqlDialect(SqlFormat.MYSQL_5_7);
    }

    @Override
    public AbstractSqlDialect createMsSql() {
        return new SqlServerDialect(SqlFormat.MSSQL);
    }

    @Override
    public AbstractSqlDialect createMsSql2016() {
        return new SqlServerDialect(SqlFormat.MSSQL_2016);
    }

    @Override
    public AbstractSqlDialect createOracle() {
        return new OracleDialect(SqlFormat.ORACLE);
    }

    @Override
    public AbstractSqlDialect createOracle12c() {
        return new OracleDialect(SqlFormat.ORACLE_12C);
    }

    @Override
    public AbstractSqlDialect createPostgreSql() {
        // Both PostgreSQL variants share one generator and differ only in the SqlFormat.
        return new PostgreSqlGenerator(SqlFormat.POSTGRE);
    }

    @Override
    public AbstractSqlDialect createPostgreSql92() {
        return new PostgreSqlGenerator(SqlFormat.POSTGRE_9_2);
    }

    @Override
    public AbstractSqlDialect createSybase() {
        return new SybaseStatementBuilder(SqlFormat.SYBASE);
    }

    @Override
    public AbstractSqlDialect createDb2() {
        return new Db2Dialect(SqlFormat.DB2);
    }
}
