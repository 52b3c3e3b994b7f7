/*
 * Connects to Sybase with the database name in the URL, reuses the SQL Server instant converter
 * for date values, and returns a SybaseDatabase that closes the endpoint when closed.
 */
package t3.veltavio.jdbc;

import java.sql.Connection;
import java.util.Properties;

import app.veltavio.SqlFormat;
import t3.veltavio.dialect.AbstractSqlDialect;
import t3.veltavio.dialect.SybaseStatementBuilder;

public class SybaseConnector extends AbstractConnector {

  private SybaseConnector(SqlFormat format) {
    super(format);
  }

  public static SybaseConnector create() {
    return new SybaseConnector(SqlFormat.SYBASE);
  }

  @Override
  public AbstractSqlDialect createStatementBuilder() {
    return new SybaseStatementBuilder(format);
  }

  @Override
  protected SqlConnection openDatabase() throws Exception {

    final Properties p = new Properties();
    p.put("user", this.getConfig().getUserName());
    p.put("password", this.getConfig().getCredentials().revealString());
    // Custom options go in last and can override the user or password.
    p.putAll(this.getConfig().getCustomOptions());

    Endpoint endpoint = openEndpoint();
    try {
      // Example: host db, port 5000 and database sales give jdbc:sybase:Tds:db:5000/sales.
      String jdbcUrl = "jdbc:sybase:Tds:" + endpoint.getHost() + ":" + endpoint.getPort() +
        "/" + this.getConfig().getDatabase();
      Connection connection = openConnection(jdbcUrl, p);
      return new SybaseDatabase(getConfig(), connection, this::createStatementBuilder,
        new MssqlInstantConverter())
        .addCloseAction(endpoint::close);
    } catch (Throwable ex) {
      // The endpoint is closed on any failure so a tunnel opened for this attempt does not stay
      // open.
      endpoint.close();
      throw ex;
    }
  }
}
