package t3.utils.sqlexport;

/**
 * What a planned statement does.
 */
public enum StatementKind {
    /**
     * One constant per kind of statement the export plans.
     */
    CREATE_TABLE,
    ALTER_TABLE,
    DROP_TABLE,
    INSERT_INTO
}
