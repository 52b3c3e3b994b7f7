/*
 * Checks small text helpers for unique names, abbreviation, plural nouns and joining lists.
 */
package t3.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TextUtilsTest {

    @Test
    void makeUniqueSkipsTakenNumbers() {
        // "Query" and "Query (2)" are taken, so the first free number is 3.
        assertEquals("Query (3)", TextUtils.makeUnique("Query", Arrays.asList("Query", "Query (2)")));
    }

    @Test
    void abbreviateKeepsMaxLength() {
        // The result is exactly seven characters: four kept letters plus the three dots.
        assertEquals("abcd...", TextUtils.abbreviate("abcdefghij", 7));
    }

    @Test
    void pluralizeCountsNouns() {
        assertEquals("3 entries", TextUtils.pluralize(3, "entry"));
        // A count of 1 keeps the singular, while 3 turns "entry" into "entries".
        assertEquals("1 index", TextUtils.pluralize(1, "index"));
    }

    @Test
    void joinUsesLastSeparator() {
        // The last separator is used only between the final two items.
        assertEquals("a, b and c", TextUtils.join(Arrays.asList("a", "b", "c"), ", ", " and "));
    }
}
