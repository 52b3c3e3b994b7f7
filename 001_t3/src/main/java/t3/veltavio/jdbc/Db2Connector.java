/*
 * Connects to DB2: builds driver properties from the stored settings, opens an endpoint, which may
 * be tunneled, and returns a Db2Database whose close also closes that endpoint.
 */
package t3.veltavio.jdbc;

import java.sql.Connection;
import java.util.Properties;

import app.veltavio.SqlFormat;
import t3.veltavio.dialect.AbstractSqlDialect;
import t3.veltavio.dialect.Db2Dialect;

public class Db2Connector extends AbstractConnector {

  private Db2Connector(SqlFormat format) {
    super(format);
  }

  public static Db2Connector create() {
    return new Db2Connector(SqlFormat.DB2);
  }

  @Override
  public AbstractSqlDialect createStatementBuilder() {
    return new Db2Dialect(getFormat());
  }

  @Override
  protected SqlConnection openDatabase() throws Exception {

    final Properties p = new Properties();
    p.put("user", this.getConfig().getUserName());
    p.put("password", this.getConfig().getCredentials().revealString());
    // Custom options are added before the two fixed driver options, so those two replace any
    // custom value with the same key.
    p.putAll(this.getConfig().getCustomOptions());

    p.put("progressiveStreaming", "2");
    p.put("fullyMaterializeLobData", "true");

    Endpoint endpoint = openEndpoint();
    String dbName = this.getConfig().getDatabase();
    try {
      String jdbcUrl = "jdbc:db2://" + endpoint.getHost() + ":" + endpoint.getPort() + "/" + dbName;
      Connection connection = openConnection(jdbcUrl, p);
      return new Db2Database(getConfig(), connection, this::createStatementBuilder, new GenericInstantConverter())
        .addCloseAction(endpoint::close);
    } catch (Throwable ex) {
      endpoint.close();
      throw ex;
    }
  }
}
