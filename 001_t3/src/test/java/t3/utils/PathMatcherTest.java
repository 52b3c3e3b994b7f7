/*
 * Checks name validation for collections and databases: each validator returns a list of error
 * messages, which is empty when the name is acceptable.
 */
package t3.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PathMatcherTest {

    @Test
    void collectionNameRulesReportEveryError() {
        assertTrue(PathMatcher.validateCollectionName("orders").isEmpty());
        // A name that breaks two rules yields both messages, the bad-character message before the
        // system-prefix message. The prefix argument becomes the word naming the collection in
        // each message.
        assertEquals(Arrays.asList(
                "The target collection name (system.$x) contains an invalid character: '$'",
                "The target collection name (system.$x) cannot start with 'system.'"),
                PathMatcher.validateCollectionNameWithPrefix("system.$x", "target"));
    }

    @Test
    void databaseNameRejectsReservedCharacters() {
        // A slash in a database name gives exactly one error.
        assertEquals(1, PathMatcher.validateDatabaseName("my/db").size());
        assertTrue(PathMatcher.validateDatabaseName("mydb").isEmpty());
    }
}
