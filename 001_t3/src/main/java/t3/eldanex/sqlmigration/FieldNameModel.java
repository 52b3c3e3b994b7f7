package t3.eldanex.sqlmigration;

import java.util.Set;

/**
 * Holds the names already in use and the initial name for a {@link FieldNameEditor}.
 */
class FieldNameModel
{
    /**
     * Names counted as taken when checking for duplicates; kept as passed in, not copied.
     */
    final Set existingNames;
    final String fieldName;

    public FieldNameModel(Set existingNames, String fieldName)
    {
        this.existingNames = existingNames;
        this.fieldName = fieldName;
    }

    public String getFieldName()
    {
        return fieldName;
    }

}
