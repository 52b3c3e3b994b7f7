/*
 * Checks that ShellRedirect.fromDocument chooses FindQueryInfo for a document of type "find" and
 * reads the query settings from its nested "data" document.
 */
package t3.utils.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.Test;

class ShellRedirectTest {

    @Test
    void readsFindRedirectOfTheShell() {
        Document data = new Document("database", "shop").append("collection", "orders")
                .append("query", new Document("a", 1)).append("fields", new Document())
                .append("sort", new Document("b", -1)).append("skip", 20.0).append("limit", 5.0);
        ShellRedirect redirect = ShellRedirect.fromDocument(new Document("type", "find").append("data", data));
        assertTrue(redirect instanceof FindQueryInfo);
        FindQueryInfo find = (FindQueryInfo) redirect;
        assertEquals("orders", find.getCollection());
        assertEquals(new Document("a", 1), find.getQuery());
        // Skip and limit arrive as the doubles 20.0 and 5.0, the way the shell's JavaScript
        // numbers do, and are read back as the whole numbers 20 and 5.
        assertEquals(20, find.getSkip());
        assertEquals(5, find.getLimit());
    }
}
