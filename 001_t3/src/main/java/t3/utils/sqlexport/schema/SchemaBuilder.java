package t3.utils.sqlexport.schema;

import t3.utils.sqlexport.format.SqlFormatBinding;

/**
 * Makes the target schemas of mappings; its schemas take the dialect it has when asked.
 */
public class SchemaBuilder {

    /**
     * Null until setDialect is called.
     */
    private SqlFormatBinding dialect;

    public SchemaNode createSchema(String name) {
        return new SchemaNode(name, this);
    }

    public SqlFormatBinding getDialect() {
        return dialect;
    }

    public void setDialect(SqlFormatBinding dialect) {
        this.dialect = dialect;
    }
}
