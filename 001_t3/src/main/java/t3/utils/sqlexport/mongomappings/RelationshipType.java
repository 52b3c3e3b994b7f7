/*
 * Lists the four ways a mapping can be tied to a table, each with its menu text and the
 * relationship class that implements it; forClass maps a class back to its kind,
 * createRelationship makes a fresh instance, and isApplicableFor filters the kinds offered for a
 * mapping class.
 */
package t3.utils.sqlexport.mongomappings;

/**
 * The kinds of relationships a mapping can have to its table.
 */
public enum RelationshipType {
    PARENT_FOREIGN_KEY("New table, foreign key on parent", ParentForeignKeyMapping.class),
    CHILD_FOREIGN_KEY("New table, foreign key on new table", ChildForeignKeyMapping.class),
    EMBEDDED("Embed in parent table", EmbeddedMapping.class),
    REFERENCE("Reference to a mapping", ReferenceRelationship.class);

    private final String displayText;
    private final Class<? extends CollectionMapping> relationshipClass;

    RelationshipType(String displayText, Class<? extends CollectionMapping> relationshipClass) {
        this.displayText = displayText;
        this.relationshipClass = relationshipClass;
    }

    public String getDisplayText() {
        return displayText;
    }

    public Class<? extends CollectionMapping> getRelationshipClass() {
        return relationshipClass;
    }

    public static RelationshipType forClass(Class<?> relationshipClass) {
        for (RelationshipType type : values()) {
            // Matches the exact class, so a subclass of a listed relationship class is not found
            // and falls through to the exception below.
            if (type.relationshipClass.equals(relationshipClass)) {
                return type;
            }
        }
        throw new IllegalArgumentException("No relationship type for " + relationshipClass.getName());
    }

    public CollectionMapping createRelationship() {
        switch (this) {
            case PARENT_FOREIGN_KEY:
                return new ParentForeignKeyMapping();
            case CHILD_FOREIGN_KEY:
                return new ChildForeignKeyMapping();
            case EMBEDDED:
                return new EmbeddedMapping();
            // REFERENCE is the one kind left for the default branch.
            default:
                return new ReferenceRelationship();
        }
    }

    /** Whether mappings of the given class can have this relationship; array rows need a table of their own. */
    public boolean isApplicableFor(Class<?> mappingClass) {
        // REFERENCE is decided here alone; the later checks only see the other three kinds, e.g.
        // an ArrayRowsMapping gets true for CHILD_FOREIGN_KEY and false for EMBEDDED or
        // PARENT_FOREIGN_KEY.
        if (this == REFERENCE) {
            return ReferenceMapping.class.isAssignableFrom(mappingClass);
        }
        if (ArrayRowsMapping.class.isAssignableFrom(mappingClass)) {
            return this == CHILD_FOREIGN_KEY;
        }
        return CollectionFieldMapping.class.isAssignableFrom(mappingClass);
    }
}
