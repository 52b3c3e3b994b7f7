/*
 * Checks how SQL text becomes query objects. A plain SELECT turns into a CollectionView with a
 * filter, projection, sort and limit, while GROUP BY or aliases turn into an AggregateQuery built
 * from stages. A malformed string fails inside parse, but an unsupported clause fails only when
 * its statement is picked.
 */
package t3.utils.bson2.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.codec.query.AggregateQuery;
import t3.utils.codec.query.CollectionView;
import t3.utils.parsing.SqlSyntaxException;

class SqlStatementListTest {

    @Test
    void plainSelectBecomesFind() throws Exception {
        String sql = "SELECT a, b FROM people WHERE age >= 18 AND name LIKE 'Jo%' ORDER BY a DESC LIMIT 5";
        SqlStatement statement = SqlStatementList.parse(sql).statementAt(0);
        CollectionView view = (CollectionView) statement.getCursor();
        assertEquals("people", view.getCollectionName());
        Document filter = view.getQuery();
        // AND places both conditions in one filter document, and >= 18 becomes a $gte operator
        // under the field name.
        assertEquals(new Document("$gte", 18), filter.get("age"));
        // LIKE 'Jo%' becomes a regex anchored at both ends, with % turned into .*.
        assertEquals("^Jo.*$", ((java.util.regex.Pattern) filter.get("name")).pattern());
        // Each selected field is included with 1, and _id is excluded with 0 because it was not
        // selected.
        assertEquals(new Document("a", 1).append("b", 1).append("_id", 0), view.getProjection());
        // DESC maps to -1 in the sort document.
        assertEquals(new Document("a", -1), view.getSort());
        assertEquals(5, view.getLimit());
    }

    @Test
    void groupByBecomesAggregation() throws Exception {
        String sql = "SELECT 1 FROM x; SELECT city, COUNT(*) AS n FROM people GROUP BY city";
        SqlStatementList list = SqlStatementList.parse(sql);
        assertEquals(2, list.size());
        // The offset sql.length() lies after the semicolon, so the second statement is picked.
        AggregateQuery query = (AggregateQuery) list.statementAt(sql.length()).getCursor();
        List<Document> stages = query.getStages();
        // The group key is the column as a $ path, and COUNT(*) under alias n becomes a $sum of 1.
        assertEquals(new Document("$group", new Document("_id", "$city").append("n", new Document("$sum", 1))),
                stages.get(0));
        // The following $project moves the key out of _id back under the column name and drops
        // _id.
        assertEquals(new Document("$project", new Document("_id", 0).append("city", "$_id").append("n", 1)),
                stages.get(1));
    }

    @Test
    void aliasesBecomeRenamingProjection() throws Exception {
        AggregateQuery query = (AggregateQuery) SqlStatementList.parse("SELECT a.b AS x FROM t OFFSET 2")
                .statementAt(0).getCursor();
        // OFFSET becomes $skip placed before the $project, and the alias x takes its value from
        // the path a.b.
        assertEquals(Arrays.asList(new Document("$skip", 2),
                new Document("$project", new Document("x", "$a.b").append("_id", 0))), query.getStages());
    }

    @Test
    void unterminatedStringIsRejected() {
        // The open quote is caught while the text is split into statements, before any statement
        // is picked.
        assertThrows(SqlSyntaxException.class, () -> SqlStatementList.parse("SELECT a FROM t WHERE b = 'x"));
    }

    @Test
    void unsupportedClauseIsRejected() throws Exception {
        SqlStatementList list = SqlStatementList.parse("SELECT a FROM t JOIN u");
        // parse accepts the text, and the JOIN is rejected only when statementAt translates the
        // statement.
        assertThrows(SqlSyntaxException.class, () -> list.statementAt(0));
    }
}
