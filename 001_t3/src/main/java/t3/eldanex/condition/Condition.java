package t3.eldanex.condition;

import java.util.Map;

import app.utils.document.DocumentField;

/**
 * A test on a document field. A condition saves itself to a map whose "type" entry names its kind,
 * and create reads such a map back.
 */
public abstract class Condition {

    public abstract boolean matches(DocumentField field);

    public abstract Map toMap();

    /**
     * The condition saved in the map; an unknown type is an IllegalArgumentException.
     */
    public static Condition create(Map map) {
        Object type = map.get("type");
        // Only the "Not" kind is read here; every other type, including a missing one, ends in the
        // exception below.
        if ("Not".equals(type)) {
            return NotCondition.fromMap(map);
        }
        throw new IllegalArgumentException("Unknown condition type: " + type);
    }
}
