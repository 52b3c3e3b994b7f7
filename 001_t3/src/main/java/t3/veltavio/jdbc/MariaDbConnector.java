/*
 * Connects to MariaDB or MySQL servers through the MariaDB driver, for either of two SQL formats.
 * After the connection opens, a non-empty database name is made current with setSchema, and the
 * returned MariaDbDatabase closes the endpoint when it is closed.
 */
package t3.veltavio.jdbc;

import com.google.common.base.Strings;

import java.sql.Connection;
import java.util.Properties;

import app.veltavio.SqlFormat;
import t3.veltavio.dialect.AbstractSqlDialect;
import t3.veltavio.dialect.MysqlDialect;

public class MariaDbConnector extends AbstractConnector {

  private MariaDbConnector(SqlFormat format) {
    super(format);
  }

  public static MariaDbConnector forMariaDb() {
    return new MariaDbConnector(SqlFormat.MYSQL);
  }

  public static MariaDbConnector forMariaDb57() {
    return new MariaDbConnector(SqlFormat.MYSQL_5_7);
  }

  @Override
  public AbstractSqlDialect createStatementBuilder() {
    return new MysqlDialect(getFormat());
  }

  @Override
  protected SqlConnection openDatabase() throws Exception {
    final Properties p = new Properties();
    p.put("user", this.getConfig().getUserName());
    p.put("password", this.getConfig().getCredentials().revealString());

    // These two options go in before the custom options, so a custom value with the same key
    // replaces them; useLegacyDatetimeCode is stored as a Boolean, not a string.
    p.put("useLegacyDatetimeCode", false);
    p.put("serverTimezone", "UTC");

    p.putAll(this.getConfig().getCustomOptions());

    Endpoint endpoint = openEndpoint();
    String dbName = this.getConfig().getDatabase();
    try {
      String jdbcUrl = "jdbc:mariadb://" + endpoint.getHost() + ":" + endpoint.getPort() + "/" + dbName;
      Connection connection = openConnection(jdbcUrl, p);
      SqlConnection database = new MariaDbDatabase(getConfig(), connection, this::createStatementBuilder, new JdbcInstantConverter());

      // With a null or empty database name no switch happens and the session keeps the server's
      // default.
      if (!Strings.isNullOrEmpty(dbName)) {
        listener.info(String.format("Switch to database: %s", dbName));
        // If the switch fails, the JDBC connection is closed here and the outer handler then
        // closes the endpoint.
        try {
          database.setSchema(dbName);
        } catch (Throwable ex) {
          connection.close();
          throw ex;
        }
      }
      // The endpoint close is attached only after the switch succeeds, so on a failed switch the
      // outer handler alone closes it.
      return database.addCloseAction(endpoint::close);
    } catch (Throwable ex) {
      endpoint.close();
      throw ex;
    }
  }
}
