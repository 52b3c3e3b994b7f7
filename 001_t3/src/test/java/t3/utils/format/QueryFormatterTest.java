/*
 * Checks that QueryFormatter spreads a one-line query over several lines. The pair's second value
 * is the caret offset, moved so that it still points at the same code, here the start of "b:".
 */
package t3.utils.format;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.commons.math3.util.Pair;
import org.junit.jupiter.api.Test;

class QueryFormatterTest {

    @Test
    void formatsQueryAndKeepsCaretOnSameCode() {
        String query = "db.c.find({a:1,b:{c:2}})";
        Pair<String, Integer> result = new QueryFormatter().format(query, query.indexOf("b:"));
        assertTrue(result.getFirst().contains("\n"));
        assertEquals("b:", result.getFirst().substring(result.getSecond(), result.getSecond() + 2));
    }
}
