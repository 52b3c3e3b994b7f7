/*
 * Connects to SQL Server for either of two SQL formats. The database is chosen through the
 * databaseName property rather than the URL, and the result is an MssqlDatabase with the SQL
 * Server instant converter.
 */
package t3.veltavio.jdbc;

import java.sql.Connection;
import java.util.Properties;

import app.veltavio.SqlFormat;
import t3.veltavio.dialect.AbstractSqlDialect;
import t3.veltavio.dialect.SqlServerDialect;

public class MssqlConnector extends AbstractConnector {

  private MssqlConnector(SqlFormat format) {
    super(format);
  }

  public static MssqlConnector forMssql() {
    return new MssqlConnector(SqlFormat.MSSQL);
  }

  public static MssqlConnector forMssql2016() {
    return new MssqlConnector(SqlFormat.MSSQL_2016);
  }

  @Override
  public AbstractSqlDialect createStatementBuilder() {
    return new SqlServerDialect(format);
  }

  @Override
  protected SqlConnection openDatabase() throws Exception {

    final Properties p = new Properties();
    p.put("user", this.getConfig().getUserName());
    p.put("password", this.getConfig().getCredentials().revealString());
    p.put("databaseName", this.getConfig().getDatabase());
    // Custom options go in last, so they can override the user, password or database name set
    // above.
    p.putAll(this.getConfig().getCustomOptions());

    Endpoint endpoint = openEndpoint();
    try {
      String jdbcUrl = "jdbc:sqlserver://" + endpoint.getHost() + ":" + endpoint.getPort();
      Connection connection = openConnection(jdbcUrl, p);
      return new MssqlDatabase(getConfig(), connection, this::createStatementBuilder, new MssqlInstantConverter())
        .addCloseAction(endpoint::close);
    } catch (Throwable ex) {
      endpoint.close();
      throw ex;
    }
  }
}
