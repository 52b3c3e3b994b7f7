/*
 * Checks that NotCondition inverts the condition it wraps and nests that condition's map inside
 * its own map.
 */
package t3.eldanex.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import app.utils.document.DocumentField;

class NotConditionTest {

    /**
     * Matches every field and never reads its argument, which is why the test below can pass null.
     */
    private final Condition always = new Condition() {
        @Override
        public boolean matches(DocumentField field) {
            return true;
        }

        @Override
        public Map toMap() {
            return Collections.singletonMap("type", "Always");
        }
    };

    @Test
    void negatesAndSavesTheWrappedCondition() {
        NotCondition not = new NotCondition(always);
        assertFalse(not.matches(null));
        Map map = not.toMap();
        assertEquals("Not", map.get("type"));
        // The wrapped condition's map sits unchanged under "precondition", next to type "Not".
        assertEquals(always.toMap(), map.get("precondition"));
    }
}
