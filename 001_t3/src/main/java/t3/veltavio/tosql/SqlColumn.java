package t3.veltavio.tosql;

import com.google.common.base.Preconditions;

/**
 * A column of a {@link TableSchema}. The escaped name is set by the dialect while it writes the
 * CREATE TABLE statement.
 */
public class SqlColumn {

    private final String name;
    private final SqlType type;
    /**
     * Columns start nullable until setNullable(false) or setAutoIncrement(true).
     */
    private boolean nullable = true;
    private boolean autoIncrement;
    private Object defaultValue;
    /**
     * Null until the dialect sets it.
     */
    private String escapedName;

    public SqlColumn(String name, SqlType type) {
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(type);
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public SqlType getType() {
        return type;
    }

    /**
     * Same value as getType.
     */
    public SqlType getSqlType() {
        return type;
    }

    public boolean isNullable() {
        return nullable;
    }

    /**
     * Setters return this so they chain, e.g. new SqlColumn(n,
     * t).setNullable(false).setDefaultValue(0).
     */
    public SqlColumn setNullable(boolean nullable) {
        this.nullable = nullable;
        return this;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public SqlColumn setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    /**
     * An auto-increment column is filled by the database, so it is never nullable.
     */
    public SqlColumn setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
        // Turning auto-increment off leaves nullable false; setNullable(true) must be called to
        // restore it.
        if (autoIncrement) {
            nullable = false;
        }
        return this;
    }

    public String getEscapedName() {
        return escapedName;
    }

    public void setEscapedName(String escapedName) {
        this.escapedName = escapedName;
    }

    @Override
    public String toString() {
        return name + " " + type;
    }
}
