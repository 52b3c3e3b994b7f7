/*
 * Holds the finished SQL text that SqlStatementBuilder.bind produces, together with the builder it
 * came from.
 */
package t3.veltavio.dialect;

import app.veltavio.SqlScript;

class BoundStatement implements SqlScript {

    final StringBuilder sql;
    final SqlStatementBuilder statement;

    BoundStatement(SqlStatementBuilder statement, StringBuilder sql) {
        this.statement = statement;
        this.sql = sql;
    }

    @Override
    public String toSqlString() {
        return sql.toString();
    }

    @Override
    public String toString() {
        // Wraps the SQL in brackets, so SELECT 1 prints as [SELECT 1].
        return "[" + toSqlString() + "]";
    }
}
