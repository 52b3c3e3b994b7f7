/*
 * Connects to Oracle through the thin driver with a service name in the URL, for either of two SQL
 * formats. An optional role becomes an internal logon, and the returned OracleDatabase keeps a
 * reference to this connector and closes the endpoint on close.
 */
package t3.veltavio.jdbc;

import java.sql.Connection;
import java.util.Properties;

import app.veltavio.SqlFormat;
import t3.veltavio.dialect.AbstractSqlDialect;
import t3.veltavio.dialect.OracleDialect;
import t3.utils.TextUtils;

public class OracleConnector extends AbstractConnector {

  private OracleConnector(SqlFormat format) {
    super(format);
  }

  public static OracleConnector forOracle() {
    return new OracleConnector(SqlFormat.ORACLE);
  }

  public static OracleConnector forOracle12c() {
    return new OracleConnector(SqlFormat.ORACLE_12C);
  }

  @Override
  public AbstractSqlDialect createStatementBuilder() {
    return new OracleDialect(getFormat());
  }

  @Override
  protected SqlConnection openDatabase() throws Exception {

    final Properties props = new Properties();
    props.put("user", this.getConfig().getUserName());
    props.put("password", this.getConfig().getCredentials().revealString());
    String roleValue = this.getConfig().getRole().toRoleString();
    // The internal_logon property is set only for a non-empty role string, so an empty one sends
    // no such property.
    if (!TextUtils.isEmpty(roleValue)) {
      props.put("internal_logon", roleValue);
    }
    props.put("useFetchSizeWithLongColumn", "true");
    // Custom options go in last and can override any property set above.
    props.putAll(this.getConfig().getCustomOptions());

    Endpoint endpoint = openEndpoint();
    try {
      // Example: host db, port 1521 and service ORCL give jdbc:oracle:thin:@//db:1521/ORCL.
      String jdbcUrl = "jdbc:oracle:thin:@//" + endpoint.getHost() + ":" + endpoint.getPort() +
        "/" + this.getConfig().getServiceName();
      Connection connection = openConnection(jdbcUrl, props);
      return new OracleDatabase(this, getConfig(),
        connection, this::createStatementBuilder, new RegexInstantConverter())
        .addCloseAction(endpoint::close);
    } catch (Throwable ex) {
      // The endpoint is closed on any failure before rethrowing.
      endpoint.close();
      throw ex;
    }
  }
}
