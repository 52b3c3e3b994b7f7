/*
 * Names the ways an _id value can be represented, with a camel-case string form that from parses
 * back.
 */
package t3.utils.appprops;

public enum IdRepresentation {
    NONE,
    OBJECT_ID,
    UUID,
    STRING_OBJECT_ID,
    STRING_UUID;

    public String toString() {
        if (this == NONE) return "none";
        else if (this == OBJECT_ID) return "objectId";
        else if (this == UUID) return "uuid";
        else if (this == STRING_OBJECT_ID) return "stringObjectId";
        else if (this == STRING_UUID) return "stringUUID";
        else return super.toString();
    }

    /**
     * For each constant X, from(X.toString()) returns X. Null and unmatched strings, including
     * case variants such as "ObjectId", return NONE, because equals is case-sensitive.
     */
    public static IdRepresentation from(Object uuidRepresentation) {
        if (uuidRepresentation == null) {
            return NONE;
        }

        String s = uuidRepresentation.toString();

        if (s.equals("none")) return NONE;
        else if (s.equals("objectId")) return OBJECT_ID;
        else if (s.equals("uuid")) return UUID;
        else if (s.equals("stringObjectId")) return STRING_OBJECT_ID;
        else if (s.equals("stringUUID")) return STRING_UUID;
        else return NONE;
    }
}
