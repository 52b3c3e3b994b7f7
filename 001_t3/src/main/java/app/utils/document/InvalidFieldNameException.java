/*
 * Collects rejected field names by category and keeps one message per name, in the order names
 * were first added.
 */
package app.utils.document;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class InvalidFieldNameException extends RuntimeException {

    final protected Map problems = new LinkedHashMap();

    public InvalidFieldNameException(Collection invalidKeys,
                                     Collection invalidPaths,
                                     Collection invalidArrays,
                                     Collection prefixCollisions) {
        super("invalid field names for MongoDB");
        // Problems is keyed by name, so a name found in several collections keeps its first
        // position but takes the last message put. Array-index messages override path messages,
        // which override '$' messages, which override collision messages. For example, a name both
        // colliding and starting with '$' reports the '$' message.
        prefixCollisions.forEach(s -> problems.put(s, "field name collision : " + s));
        invalidKeys.forEach(s -> problems.put(s, "field names cannot contain '$' : " + s));
        invalidPaths.forEach(s -> problems.put(s, "field names cannot contain '.' : " + s));
        invalidArrays.forEach(s -> problems.put(s, "invalid array index in dot notation : " + s));
    }

    public Map getProblems() {
        // Callers get a read-only view of the live map.
        return Collections.unmodifiableMap(problems);
    }

    public String toString() {
        return String.format("%s\n\n%s", getMessage(), problems.toString());
    }

}
