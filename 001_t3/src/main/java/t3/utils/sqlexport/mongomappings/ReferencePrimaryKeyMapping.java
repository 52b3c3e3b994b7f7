package t3.utils.sqlexport.mongomappings;

/**
 * The column of one of the table's field mappings (e.g. the one of {@code _id}) is the primary
 * key. Its name is that column's name, so it is changed on the field mapping, not here.
 */
public class ReferencePrimaryKeyMapping extends PrimaryKeyMapping {

    private final String referencedField;

    /**
     * @param referencedField the name of the document field whose column is the key
     */
    public ReferencePrimaryKeyMapping(String referencedField) {
        this.referencedField = referencedField;
    }

    public String getReferencedField() {
        return referencedField;
    }

    /** The column mapping of the referenced field, or null if the table has none. */
    public ColumnFieldMapping getColumnMapping() {
        // Null when the key mapping is unattached or its owner's owner is not a container.
        if (owner == null || !(owner.getOwner() instanceof MappingContainer)) {
            return null;
        }
        FieldMapping field = ((MappingContainer) owner.getOwner()).getChild(referencedField);
        // A field mapped any other way than as a column counts as having no column.
        return field instanceof ColumnFieldMapping ? (ColumnFieldMapping) field : null;
    }

    @Override
    public String getKeyName() {
        ColumnFieldMapping column = getColumnMapping();
        // For example, referencedField "_id" whose column is named "doc_id" gives "doc_id".
        // Without a column, the key is named after the field.
        return column == null ? referencedField : column.getColumnName();
    }

    @Override
    public void setKeyName(String keyName) {
        // The key is the referenced field's column: its name is set on that field mapping.
    }

    @Override
    PrimaryKeyMapping copy() {
        // The copy has no owner until it is attached.
        return new ReferencePrimaryKeyMapping(referencedField);
    }
}
