/*
 * Equality and hash come from the name alone, so a key built from a DocsField and one built from a
 * String of the same name are equal.
 */
package app.utils.docsview;

import java.util.Objects;

import utils.docsview.tableview.DocsField;

/**
 * Identifies a table column across models and sessions by its field name.
 */
final class ColumnKey {

    final String name;

    ColumnKey(DocsField field) {
        this.name = field.getName();
    }

    ColumnKey(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        // Two keys whose names are both null are equal.
        return o instanceof ColumnKey && Objects.equals(name, ((ColumnKey) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
