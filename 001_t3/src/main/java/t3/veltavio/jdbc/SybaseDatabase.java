/*
 * Sybase session wrapper: changing schema runs USE with the dialect-escaped name, which switches
 * the current database, and listed schema names are the catalog names.
 */
package t3.veltavio.jdbc;

import java.sql.Connection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import app.veltavio.DatabaseException;
import t3.veltavio.dialect.AbstractSqlDialect;

class SybaseDatabase extends SqlConnection {

  SybaseDatabase(t3.veltavio.connection.SqlConnection config, Connection connection, Supplier createStatementBuilder, ConnectionContext context) {
    super(config, connection, createStatementBuilder, context);
  }

  @Override
  public void setSchema(String schema) throws DatabaseException {
    AbstractSqlDialect statementBuilder = this.createStatementBuilder();
    this.executeUpdate(() -> {
      return "USE " + statementBuilder.escapeIdentifier(schema) + ";";
    });
  }

  @Override
  public List getSchemaNames() {
    // Each catalog entry is reduced to its name, in the order getCatalogs returns them.
    return (List) this.getCatalogs().stream().map((value) -> {
      return value.getName();
    }).collect(Collectors.toList());
  }
}
