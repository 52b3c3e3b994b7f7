/*
 * Runs SQL on an in-memory MongoDB the way the SQL tab does. The registered extension provides the
 * server, and start fills shop.people with four documents once for the whole class. run then
 * translates the SQL, picks the statement at a caret offset, binds the cursor and drains it into a
 * list.
 */
package t3.utils.bson2.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import app.utils.connman.MongoConnection;
import t3.utils.codec.query.CollectionCursor;
import testsupport.InMemoryMongo;

/** The SQL tab's run job: the statement under the caret, translated, runs on the tab's database. */
class SqlQueryRunTest {

    @RegisterExtension
    static final InMemoryMongo mongo = new InMemoryMongo();
    /**
     * Set once in start and shared by every test, so tests only read the collection and must leave
     * its documents unchanged.
     */
    private static MongoConnection conn;

    @BeforeAll
    static void start() throws Exception {
        conn = mongo.connect();
        conn.getDatabase("shop").getCollection("people").insertMany(Arrays.asList(
                new Document("name", "Jo").append("age", 30).append("city", "Oslo"),
                new Document("name", "Joan").append("age", 17).append("city", "Oslo"),
                new Document("name", "Ann").append("age", 45).append("city", "Rome"),
                new Document("name", "John").append("age", 22).append("city", "Rome")));
    }

    /** As the SQL tab does it: parse, pick the statement at the caret, bind connection and database. */
    private static List<Document> run(String sql, int caret) throws Exception {
        CollectionCursor cursor = SqlStatementList.parse(sql).statementAt(caret).getCursor();
        // The SQL names only a collection, so the connection and the database come from here.
        cursor.setConnection(conn);
        cursor.setDefaultDatabase("shop");
        List<Document> result = new ArrayList<>();
        while (cursor.hasNext()) {
            result.add(cursor.nextDocument());
        }
        // The cursor is closed only after hasNext returns false, so every row has been read.
        cursor.closeCursor();
        return result;
    }

    @Test
    void selectReturnsMatchingDocumentsInOrder() throws Exception {
        // Worked case: age >= 18 keeps Jo (30), Ann (45) and John (22), and LIKE 'Jo%' drops Ann.
        // Sorting by age descending gives Jo then John. The expected documents hold only name, so
        // _id is left out of the rows.
        List<Document> rows = run("SELECT name FROM people WHERE age >= 18 AND name LIKE 'Jo%' ORDER BY age DESC", 0);
        assertEquals(Arrays.asList(new Document("name", "Jo"), new Document("name", "John")), rows);
    }

    @Test
    void groupByCountsPerKey() throws Exception {
        String sql = "SELECT * FROM people;\nSELECT city, COUNT(*) AS n FROM people GROUP BY city ORDER BY city";
        // A caret at the very end picks the second statement. Oslo has Jo and Joan and Rome has
        // Ann and John, so each count is 2 because no WHERE removes the 17-year-old.
        List<Document> rows = run(sql, sql.length());
        assertEquals(Arrays.asList(new Document("city", "Oslo").append("n", 2),
                new Document("city", "Rome").append("n", 2)), rows);
    }
}
