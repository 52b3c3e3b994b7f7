package t3.utils.sqlexport.model;

import java.util.List;

/**
 * Gives the tables an export creates.
 */
public interface SqlTableProvider {
    /**
     * In ExportSource, this is creation order until linkRelations reorders it.
     */
    List<SqlTable> getTables();
}
