/*
 * Condition that inverts the match result of another condition. It serialises itself as a map with
 * type "Not" and the inner condition's map under "precondition", and fromMap reads that key back
 * through Condition.create.
 */
package t3.eldanex.condition;

import java.util.HashMap;
import java.util.Map;

import app.utils.document.DocumentField;

public class NotCondition extends Condition {
    private Condition inner;

    public NotCondition(Condition inner) {
        this.inner = inner;
    }

    @Override
    public boolean matches(DocumentField field) {
        // Example: if the inner condition matches a field, this condition rejects it.
        return !this.inner.matches(field);
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("type", "Not");
        map.put("precondition", this.inner.toMap());
        return map;
    }

    public static NotCondition fromMap(Map map) {
        Condition inner = Condition.create((Map)map.get("precondition"));
        return new NotCondition(inner);
    }
}
