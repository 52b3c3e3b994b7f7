package t3.eldanex.mongodb.filter;

/**
 * How the rules of a condition group are joined. toString gives the text of the group's operator
 * combo; the internal name is what a saved state holds.
 */
public enum GlueType {
    /**
     * The operator combo lists these in declaration order, and OperatorChangeListener maps its
     * index straight to values().
     */
    AND("AND", "$and"),
    OR("OR", "$or"),
    NOR("NOR", "$nor"),
    ELEM_MATCH("Array element matches", "$elemMatch"),
    /**
     * The internal name is what gets saved; renaming it makes saved groups load as AND.
     */
    NOT_ELEM_MATCH("Array element does not match", "$not$elemMatch");

    private final String text;
    private final String internalName;

    GlueType(String text, String internalName) {
        this.text = text;
        this.internalName = internalName;
    }

    public String getInternalName() {
        return internalName;
    }

    /**
     * Whether the group matches the elements of an array field.
     */
    public boolean isElemMatch() {
        return this == ELEM_MATCH || this == NOT_ELEM_MATCH;
    }

    /**
     * The glue saved under the internal name; AND when none matches.
     */
    public static GlueType getByInternalName(String internalName) {
        for (GlueType t : values()) {
            // The match is exact; null or unknown names give AND.
            if (t.internalName.equals(internalName))
                return t;
        }
        return AND;
    }

    @Override
    public String toString() {
        return text;
    }
}
