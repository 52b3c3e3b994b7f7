/*
 * A SQL statement that yields an executable script once bound to parameter values;
 * bindWithoutParams binds an empty list.
 */
package app.veltavio;

import java.util.Collections;
import java.util.List;

import t3.veltavio.tosql.SqlValue;

public interface SqlStatement {
    SqlScript bind(List<SqlValue> params);

    default SqlScript bindWithoutParams() {
        return bind(Collections.emptyList());
    }

    String toSqlString();
}
