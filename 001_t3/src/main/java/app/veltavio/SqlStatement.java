package app.veltavio;

import java.util.Collections;
import java.util.List;

public interface SqlStatement {
    SqlScript bind(List params);

    /**
     * Binds an empty parameter list.
     */
    default SqlScript bindWithoutParams() {
        return bind(Collections.emptyList());
    }

    String toSqlString();
}
