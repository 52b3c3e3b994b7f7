package t3.veltavio.jdbc;

import java.util.List;

import app.veltavio.QualifiedName;

/**
 * Describes a foreign key constraint.
 */
public interface ForeignKeyDefinition {

    /**
     * @return the table name being referred to
     */
    QualifiedName getPrimaryTable();

    /**
     * @return the columns in the primary table (table containing valid values
     * for foreign columns)
     */
    List getPrimaryColumns();

    /**
     * @return the table name being referring to primary
     */
    QualifiedName getForeignTable();

    /**
     * @return the columns in the foreign table (table that references the
     * values in the primary table)
     */
    List getForeignColumns();

    /**
     * @return the constraint name
     */
    String getConstraintName();

    /**
     * @return a brief description
     */
    default String describe() {
        // Renders as "fk_order [ orders (customer_id) → customers (id) ]". Column lists join in
        // row order, and a null constraint name prints as "null".
        return String.format("%s [ %s (%s) → %s (%s) ]",
                getConstraintName(),
                getForeignTable().getTable(),
                String.join(", ", getForeignColumns()),
                getPrimaryTable().getTable(),
                String.join(", ", getPrimaryColumns()));
    }

}
