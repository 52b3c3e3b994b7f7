package t3.utils.sqlexport.mongomappings;

/**
 * How the objects below a mapping are linked to the table of their parent when a default
 * mapping is built.
 */
public enum LinkType {
    /** Each object gets a table of its own; the parent table holds a foreign key to it. */
    LINK_OBJECTS_ON_PARENT("Foreign key on the parent table"),
    /** Each object gets a table of its own holding a foreign key to the parent table. */
    LINK_OBJECTS_ON_CHILD("Foreign key on the child table"),
    /** The fields of objects become columns of the parent table. */
    EMBED_OBJECTS("Embed in the parent table");

    /**
     * Only for display; toMap stores name(), and readMap reads it back with valueOf.
     */
    private final String displayText;

    LinkType(String displayText) {
        this.displayText = displayText;
    }

    public String getDisplayText() {
        return displayText;
    }

    /** A new relationship of this kind for an object field. */
    CollectionRelationship createRelationship() {
        // LINK_OBJECTS_ON_PARENT and any constant added later fall to the default case.
        switch (this) {
            case LINK_OBJECTS_ON_CHILD:
                return new ChildForeignKeyMapping();
            case EMBED_OBJECTS:
                return new EmbeddedMapping();
            default:
                return new ParentForeignKeyMapping();
        }
    }
}
