/*
 * Tests QueryAnalyzer in two ways. analyze classifies a shell expression by its last call and
 * finds its database and collection, following a variable through a map of definitions.
 * computePrefix, with a metadata source set by setContext, completes collection names, methods and
 * the field names inside a query. FixedSource answers every metadata call with the single database
 * "shop", the single collection "users" and one sample document, so the expected completions are
 * fixed.
 */
package t3.utils.mongo.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.EnvironmentElement;

class QueryAnalyzerTest {

    /** Metadata of one database with a collection "users" whose documents have name and address.city. */
    private static class FixedSource extends ShellMetadataSource {
        @Override
        public List listDatabases() {
            return Collections.singletonList(new EnvironmentElement("shop", "database-name"));
        }

        @Override
        public List listCollections(String databaseName) {
            return Collections.singletonList(new EnvironmentElement("users", "collection-name"));
        }

        @Override
        public List listCollectionsInDatabase(String databaseName) {
            return listCollections(databaseName);
        }

        @Override
        public Map getSampleDocumentsOfExpression(String expression) {
            // Only the exact expression "db.users" has samples; any other expression gets an empty
            // map.
            return "db.users".equals(expression) ? getSampleDocuments(null, "users") : Collections.emptyMap();
        }

        @Override
        public Map getSampleDocuments(String database, String collection) {
            // One sample document with a top-level name and a nested address.city, the fields the
            // completion tests below expect.
            return indexFieldPaths(Arrays.asList(new Document("name", "a").append("address", new Document("city", "X"))));
        }

        @Override
        public Map getSampleDocumentsByDbExpr(String database, String collection) {
            return getSampleDocuments(database, collection);
        }
    }

    private static List<String> names(PrefixResult result) {
        // The names of the offered elements, in result order.
        return result.getElements().stream().map(CompletionElement::getName).collect(Collectors.toList());
    }

    @Test
    void chainsAreTypedByTheirLastCall() {
        // The chain ends in limit, not find, and is still hinted as a query cursor; the collection
        // comes from db.users.
        QueryInfo find = QueryAnalyzer.analyze(QueryType.fromCode("db.users.find({a: 1}).limit(3);"), null, null);
        assertTrue(find.getHints().contains("query-cursor"));
        assertEquals("users", find.getCollection());

        // The variable c is resolved through this map to
        // getSiblingDB('shop').getCollection('orders'), which supplies both the database and the
        // collection.
        QueryInfo aggregate = QueryAnalyzer.analyze(QueryType.fromCode("c.aggregate([])"), null,
                Collections.singletonMap("c", "db.getSiblingDB('shop').getCollection('orders')"));
        assertTrue(aggregate.getHints().contains("command-cursor"));
        assertEquals("shop", aggregate.getDatabase());
        assertEquals("orders", aggregate.getCollection());
    }

    @Test
    void completesMembersCollectionsAndFields() {
        QueryAnalyzer analyzer = new QueryAnalyzer();
        analyzer.setContext(new FixedSource());

        // Offset 5 is the end of "db.us"; the prefix is the text after the last dot, and the
        // offers include both the collection users and the method getCollection.
        PrefixResult members = analyzer.computePrefix("db.us", 5);
        assertEquals("us", members.getPrefix());
        assertTrue(names(members).contains("users"));
        assertTrue(names(members).contains("getCollection"));

        // Offset 17 is the end of the text, inside the find's object, where field names from the
        // users sample are offered.
        PrefixResult fields = analyzer.computePrefix("db.users.find({na", 17);
        assertEquals("na", fields.getPrefix());
        assertTrue(names(fields).contains("name"));

        // Offset 27 is inside the object under address, where only its nested field city is
        // offered.
        PrefixResult nested = analyzer.computePrefix("db.users.find({address: {ci", 27);
        assertEquals(Collections.singletonList("city"), names(nested));
    }
}
