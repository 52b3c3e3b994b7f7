package app.utils.document;

import java.util.ArrayList;
import java.util.List;

/**
 * The type of a document field. Each type has the description shown to the user (toString gives
 * it, fromString parses it back) and the BSON type number MongoDB uses for $type.
 */
public enum FieldType {

    /**
     * Type numbers are not unique: 3 is shared by OBJECT, DOCUMENT and DBREF, 4 by ARRAY and
     * ARRAY_DOCUMENT, 2 by STRING and ALL_TEXT_FIELDS, and 0 by COLLECTION and UNKNOWN.
     */
    STRING("String", 2),
    NUMBER("Double", 1),
    NUMBER_INT("Int32", 16),
    NUMBER_LONG("Int64", 18),
    NUMBER_DECIMAL("Decimal128", 19),
    BOOLEAN("Boolean", 8),
    DATE("Date", 9),
    TIMESTAMP("Timestamp", 17),
    OBJECT_ID("ObjectId", 7),
    OBJECT("Object", 3),
    ARRAY("Array", 4),
    DOCUMENT("Document", 3),
    ARRAY_DOCUMENT("Array Document", 4),
    BINARY("Binary", 5),
    NULL("Null", 10),
    REGEX("Regular Expression", 11),
    CODE("JavaScript", 13),
    CODE_WITH_SCOPE("JavaScript with Scope", 15),
    SYMBOL("Symbol", 14),
    DBREF("DBRef", 3),
    MIN_KEY("MinKey", -1),
    MAX_KEY("MaxKey", 127),
    UNDEFINED("Undefined", 6),
    ALL_TEXT_FIELDS("All Text Fields", 2),
    COLLECTION("Collection", 0),
    UNKNOWN("Unknown", 0);

    private final String description;
    private final int mongoTypeId;

    FieldType(String description, int mongoTypeId) {
        this.description = description;
        this.mongoTypeId = mongoTypeId;
    }

    public String getDescription() {
        return description;
    }

    public int getMongoTypeId() {
        return mongoTypeId;
    }

    @Override
    public String toString() {
        return description;
    }

    /**
     * Parses a description (as given by toString) or a constant name; anything else is UNKNOWN.
     */
    public static FieldType fromString(String text) {
        if (text == null) return UNKNOWN;
        // Matching ignores case, and the first match in declaration order wins.
        for (FieldType t : values()) {
            if (t.description.equalsIgnoreCase(text) || t.name().equalsIgnoreCase(text))
                return t;
        }
        return UNKNOWN;
    }

    /**
     * The type for a BSON type number; the number 3 gives OBJECT and 4 gives ARRAY. Unknown numbers give UNKNOWN.
     */
    public static FieldType fromMongoTypeId(int id) {
        // Only selectable types are searched, in declaration order, so 3 gives OBJECT rather than
        // DBREF, and 0 finds nothing and gives UNKNOWN.
        for (FieldType t : getSelectableTypes()) {
            if (t.mongoTypeId == id)
                return t;
        }
        return UNKNOWN;
    }

    /**
     * The types a user may pick for a field value.
     */
    public static FieldType[] getSelectableTypes() {
        List<FieldType> types = new ArrayList<>();
        for (FieldType t : values()) {
            // These five are excluded; each of them shares its type number with an earlier
            // constant or stands for no real value type.
            if (t != DOCUMENT && t != ARRAY_DOCUMENT && t != ALL_TEXT_FIELDS && t != COLLECTION && t != UNKNOWN)
                types.add(t);
        }
        return types.toArray(new FieldType[0]);
    }
}
