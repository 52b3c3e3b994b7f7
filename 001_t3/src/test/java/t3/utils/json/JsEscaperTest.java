/*
 * Contrasts the two escapers: ESCAPER turns the newline into \n but leaves double quotes as they
 * are, while INSTANCE escapes both.
 */
package t3.utils.json;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class JsEscaperTest {

    @Test
    void shownNamesKeepTheirQuotesWhileLiteralsEscapeThem() {
        String name = "(1) {_id : ObjectId(\"ab\")}\n";
        assertEquals("(1) {_id : ObjectId(\"ab\")}\\n", JsEscaper.ESCAPER.escape(name));
        assertEquals("(1) {_id : ObjectId(\\\"ab\\\")}\\n", JsEscaper.INSTANCE.escape(name));
    }
}
