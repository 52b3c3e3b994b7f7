/*
 * Oracle session wrapper: changing schema sets the session's current schema with ALTER SESSION,
 * which changes how unqualified names resolve without logging in as another user. Schema names
 * come from the schema list, and the wrapper also holds the connector that created it.
 */
package t3.veltavio.jdbc;

import java.sql.Connection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import app.veltavio.DatabaseException;
import t3.veltavio.dialect.AbstractSqlDialect;

class OracleDatabase extends SqlConnection {

  final OracleConnector connector;

  OracleDatabase(OracleConnector connector, t3.veltavio.connection.SqlConnection config, Connection connection, Supplier createStatementBuilder, ConnectionContext context) {
    super(config, connection, createStatementBuilder, context);
    this.connector = connector;
  }

  @Override
  public void setSchema(String schema) throws DatabaseException {
    AbstractSqlDialect statementBuilder = this.createStatementBuilder();
    this.executeUpdate(() -> {
          // This statement has no trailing semicolon, unlike the USE statements of the other
          // wrappers.
          return "ALTER SESSION SET CURRENT_SCHEMA = " + statementBuilder.escapeIdentifier(schema);
        });
  }

  @Override
  public List getSchemaNames() {
    return (List) this.getSchemas().stream().map((value) -> {
      return value.getName();
    }).collect(Collectors.toList());
  }
}
