package t3.utils.sqlexport.schema;

import t3.utils.sqlexport.format.SqlFormatBinding;

/**
 * A target schema (database) of a mapping, with the dialect of its builder.
 */
public class SchemaNode {

    private final String name;
    private final SchemaBuilder builder;

    SchemaNode(String name, SchemaBuilder builder) {
        this.name = name;
        this.builder = builder;
    }

    public String getName() {
        return name;
    }

    public SqlFormatBinding getDialect() {
        return builder.getDialect();
    }
}
