/*
 * Checks that unescapeString resolves hex, Unicode, octal and single-character escapes within one
 * string.
 */
package t3.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MongoStringsTest {

    @Test
    void unescapeResolvesShellEscapes() {
        assertEquals("AB\tC\n\"", MongoStrings.unescapeString("\\x41\\u0042\\t\\103\\n\\\""));
    }
}
