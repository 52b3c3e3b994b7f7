/*
 * Covers two paths through IndexDefinition. One builds a unique, sparse, two-key index, creates it
 * on an in-memory server from getDocFields and toIndexOptions, and loads it back by name. The
 * other feeds a stored text-index description to normalizeKeys and checks the keys and options it
 * rebuilds.
 */
package t3.utils.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;

import app.utils.connman.MongoConnection;
import t3.utils.bson2.BsonConverter;
import testsupport.InMemoryMongo;

/** The index editor's model: the index it creates, and an existing index loaded for editing. */
class IndexDefinitionTest {

    @Test
    void createdIndexIsLoadedBackForEditing() throws Exception {
        // try-with-resources closes the in-memory server when the test ends.
        try (InMemoryMongo mongo = new InMemoryMongo()) {
            MongoConnection connection = mongo.connect();

            IndexDefinition definition = new IndexDefinition();
            definition.addField("cust", IndexDefinition.ASCENDING);
            definition.addField("day", IndexDefinition.DESCENDING);
            definition.setName("by_cust_day");
            definition.setUnique(true);
            definition.setSparse(true);
            // as the index editor's "Create Index" sends it
            MongoCollection<Document> orders = connection.getDatabase("shop").getCollection("orders");
            orders.createIndex(BsonConverter.toDocument(definition.getDocFields()), definition.toIndexOptions());

            IndexDefinition loaded = IndexDefinition.loadIndex(connection.getMongoClient(), "shop", "orders", "by_cust_day");
            // ASCENDING and DESCENDING come back as the key values 1 and -1.
            assertEquals(Document.parse("{ cust: 1, day: -1 }"), BsonConverter.toDocument(loaded.getDocFields()));
            assertEquals("by_cust_day", loaded.getName());
            assertEquals(true, loaded.getUnique());
            assertEquals(true, loaded.getSparse());

            // Loading a name that matches no index does not throw; it gives a definition with no
            // fields.
            IndexDefinition missing = IndexDefinition.loadIndex(connection.getMongoClient(), "shop", "orders", "nope");
            assertTrue(missing.getFields().isEmpty());
        }
    }

    @Test
    void textIndexKeysBecomeOneTextFieldPerWeight() {
        IndexDefinition text = new IndexDefinition();
        // A stored text index keeps its text fields behind the _fts and _ftsx keys, with the real
        // field names in weights; other keys, such as shop, sit beside them.
        text.normalizeKeys(BsonConverter.toRootField(Document.parse(
                "{ v: 2, key: { _fts: 'text', _ftsx: 1, shop: 1 }, name: 'search', weights: { title: 3, body: 1 }, default_language: 'english' }")));

        // The rebuilt keys hold one 'text' entry for each weights name plus shop with its value 1;
        // _fts and _ftsx are gone.
        assertEquals(Document.parse("{ title: 'text', body: 'text', shop: 1 }"), BsonConverter.toDocument(text.getDocFields()));
        IndexOptions options = text.toIndexOptions();
        assertEquals("search", options.getName());
        // The weights and the default_language of the stored description carry over into the
        // IndexOptions along with the name.
        assertEquals(Document.parse("{ title: 3, body: 1 }"), options.getWeights());
        assertEquals("english", options.getDefaultLanguage());
    }
}
