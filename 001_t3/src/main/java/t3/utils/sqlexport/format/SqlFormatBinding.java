/*
 * Holds a SQL format plus a target database's identifier restrictions as mutable state. The
 * restrictions are set one by one through setters or all at once through bind, and copy builds an
 * independent instance with the same values.
 */
package t3.utils.sqlexport.format;

import app.veltavio.SqlFormat;

/**
 * The SQL format an export is written for, with the identifier restrictions of the target
 * database. A limit of 0 means no limit or an unknown one.
 */
public class SqlFormatBinding {

    private SqlFormat sqlFormat;
    private int maxTableNameLength;
    private int maxColumnNameLength;
    private boolean lowerCaseIdentifiers;
    private boolean upperCaseIdentifiers;

    /**
     * Only the format is given here. The name length limits begin at 0 and both case flags at
     * false, so a new binding restricts nothing until setters or bind fill them in.
     */
    public SqlFormatBinding(SqlFormat sqlFormat) {
        this.sqlFormat = sqlFormat;
    }

    public SqlFormat getSqlFormat() {
        return sqlFormat;
    }

    /**
     * Returns the same value as getSqlFormat; both read the one field.
     */
    public SqlFormat getFormat() {
        return sqlFormat;
    }

    public int getMaxTableNameLength() {
        return maxTableNameLength;
    }

    public void setMaxTableNameLength(int maxTableNameLength) {
        this.maxTableNameLength = maxTableNameLength;
    }

    public int getMaxColumnNameLength() {
        return maxColumnNameLength;
    }

    public void setMaxColumnNameLength(int maxColumnNameLength) {
        this.maxColumnNameLength = maxColumnNameLength;
    }

    public boolean isLowerCaseIdentifiers() {
        return lowerCaseIdentifiers;
    }

    public void setLowerCaseIdentifiers(boolean lowerCaseIdentifiers) {
        this.lowerCaseIdentifiers = lowerCaseIdentifiers;
    }

    public boolean isUpperCaseIdentifiers() {
        return upperCaseIdentifiers;
    }

    public void setUpperCaseIdentifiers(boolean upperCaseIdentifiers) {
        this.upperCaseIdentifiers = upperCaseIdentifiers;
    }

    /**
     * Takes over the format and all restrictions of the given binding.
     */
    public void bind(SqlFormatBinding other) {
        sqlFormat = other.sqlFormat;
        maxTableNameLength = other.maxTableNameLength;
        maxColumnNameLength = other.maxColumnNameLength;
        lowerCaseIdentifiers = other.lowerCaseIdentifiers;
        upperCaseIdentifiers = other.upperCaseIdentifiers;
    }

    /**
     * The copy receives the format twice, once through the constructor and again through bind.
     * Later changes to either binding do not reach the other.
     */
    public SqlFormatBinding copy() {
        SqlFormatBinding copy = new SqlFormatBinding(sqlFormat);
        copy.bind(this);
        return copy;
    }
}
