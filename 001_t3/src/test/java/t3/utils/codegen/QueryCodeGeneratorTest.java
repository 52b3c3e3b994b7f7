package t3.utils.codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import t3.utils.codec.query.AggregateQuery;
import t3.utils.codec.query.CollectionView;
import t3.utils.codec.query.Query;

/** Query code: the code of a find or an aggregate query in each language of the registry. */
class QueryCodeGeneratorTest {

    @Test
    void generatesFindCodeInEveryLanguage() throws Exception {
        CollectionView find = CollectionView.create("shop", "orders");
        find.setQuery("{ status: \"open\" }", null);
        find.setSort("{ total: -1 }");
        find.limit(7);
        List<String> names = new ArrayList<>();
        for (QueryCodeGenerator generator : CodeGeneratorRegistry.getGenerators()) {
            names.add(generator.getName());
            String code = generator.generate(find);
            String lang = generator.getName() + ":\n" + code;
            assertTrue(code.contains("shop") && code.contains("orders"), lang);
            assertTrue(code.contains("status") && code.contains("open"), lang);
            assertTrue(code.contains("total") && code.contains("7"), lang);
        }
        assertEquals(List.of("mongo shell", "Java", "C#", "Python", "PHP", "Ruby"), names);
    }

    @Test
    void generatesAggregateCodeInEveryLanguage() {
        AggregateQuery aggregate = AggregateQuery.create("shop", "orders");
        aggregate.match(new Document("status", "open"));
        aggregate.limit(3);
        for (QueryCodeGenerator generator : CodeGeneratorRegistry.getGenerators()) {
            String code = generator.generate(aggregate);
            assertTrue(code.contains("$match") && code.contains("$limit") && code.contains("orders"),
                    generator.getName() + ":\n" + code);
        }
    }

    @Test
    void writesProjectionSkipImportsAndThrowsOnlyWhenNeeded() {
        CollectionView find = CollectionView.create("shop", "orders");
        find.setQuery(new Document("_id", new ObjectId("5f0c0a0b0c0d0e0f10111213")), new Document("total", 1));
        find.setSkip(5);
        String python = CodeGeneratorRegistry.getGenerator("Python").generate(find);
        assertTrue(python.contains("from bson.objectid import ObjectId"), python);
        assertTrue(python.contains("collection.find(query, projection = projection, skip = 5)"), python);

        String plainJava = CodeGeneratorRegistry.getGenerator("Java").generate(CollectionView.create("shop", "orders"));
        assertTrue(plainJava.contains("public static void main(String[] args) {"), plainJava);
        assertTrue(plainJava.contains("collection.find(query);"), plainJava);

        CollectionView byDate = CollectionView.create("shop", "orders");
        byDate.setQuery(new Document("day", new Date(0)), null);
        String java = CodeGeneratorRegistry.getGenerator("Java").generate(byDate);
        assertTrue(java.contains("main(String[] args) throws ParseException {"), java);
    }

    @Test
    void writesAnEmojiAsOneRubyCodePoint() {
        CollectionView find = CollectionView.create("shop", "orders");
        find.setQuery(new Document("note", "ok \uD83D\uDE00"), null);
        String ruby = CodeGeneratorRegistry.getGenerator("Ruby").generate(find);
        assertTrue(ruby.contains("\"ok \\u{1f600}\""), ruby);
    }

    @Test
    void writesAnEmojiAsOnePythonCodePoint() {
        CollectionView find = CollectionView.create("shop", "orders");
        find.setQuery(new Document("note", "ok \uD83D\uDE00"), null);
        String python = CodeGeneratorRegistry.getGenerator("Python").generate(find);
        assertTrue(python.contains("u\"ok \\U0001F600\""), python);
    }

    @Test
    void answersNullAndUnsupportedQueriesWithoutCode() {
        QueryCodeGenerator generator = CodeGeneratorRegistry.getGenerator("C#");
        assertEquals("", generator.generate(null));
        assertTrue(generator.generate(new Query("shop", "orders", null)).contains("not yet supported"));
        assertEquals(null, CodeGeneratorRegistry.getGenerator("Cobol"));
    }
}
