/*
 * Verifies that a target tree of source fields, foreign keys and extracted nodes turns one source
 * document into the expected output documents. build() runs a node's transformations as a chain.
 * It starts from one empty document and passes each current document through the next step, with
 * the source as read-only context. It keeps only the results filed under the node's own
 * collection. Tests cover renaming, nesting and type conversion, a save/restore round trip,
 * unwinding an array into child documents that share a key with their parent, and arrays built
 * from positional fields.
 */
package t3.eldanex.reschema.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.document.RootDocument;
import app.utils.document.FieldType;
import t3.eldanex.app.reschema.transform.Transformation;
import t3.eldanex.reschema.CollectionRef;
import t3.utils.bson2.BsonConverter;

class CollectionNodeTest {

    /** Runs a collection's steps on one source document, as the export sink does. */
    private static List<Document> build(CollectionNode node, Document source) {
        // The source is only read as context; the steps write into the documents being built.
        RootDocument context = BsonConverter.toRootField(source);
        List<RootDocument> docs = new ArrayList<>();
        // Starting from a single empty document means a node with no transformations yields one
        // empty document.
        docs.add(new RootDocument());
        for (Transformation t : node.getTransformations()) {
            List<RootDocument> next = new ArrayList<>();
            for (RootDocument d : docs) {
                // A step can return several documents per input (one per unwound element) or none,
                // so the list can grow or shrink; results for other collections are dropped.
                next.addAll(t.execute(d, context, m -> { }).getResults().get(node.getCollectionRef()));
            }
            docs = next;
        }
        List<Document> result = new ArrayList<>();
        docs.forEach(d -> result.add(BsonConverter.toDocument(d)));
        return result;
    }

    @Test
    void buildsRenamedNestedAndRetypedFields() {
        CollectionNode node = new CollectionNode(new CollectionRef(UUID.randomUUID(), "db", "people"));
        // Arguments are target name, type and source path; address has an empty path and only
        // groups town, which reads city.
        node.addChild(new SourceField("_id", FieldType.UNKNOWN, "_id"));
        SourceField address = new SourceField("address", FieldType.UNKNOWN, "");
        node.addChild(address);
        address.addChild(new SourceField("town", FieldType.UNKNOWN, "city"));
        // NUMBER_INT converts the source string "42" into the int 42 in the output.
        node.addChild(new SourceField("age", FieldType.NUMBER_INT, "age"));

        // a copy saved and read back builds the same documents
        CollectionNode restored = CollectionNode.fromMap(node.getCollectionRef(), node.copy().toMap());

        Document source = new Document("_id", 7).append("city", "Oslo").append("age", "42");
        Document expected = new Document("_id", 7).append("address", new Document("town", "Oslo")).append("age", 42);
        assertEquals(List.of(expected), build(node, source));
        assertEquals(List.of(expected), build(restored, source));
    }

    @Test
    void unwindsArrayIntoOneDocumentPerElementWithSharedKey() {
        CollectionRef orders = new CollectionRef(UUID.randomUUID(), "db", "orders");
        CollectionRef items = new CollectionRef(UUID.randomUUID(), "db", "items");
        CollectionNode parent = new CollectionNode(orders);
        // The parent and the extracted node carry foreign-key fields with the same name and
        // target, differing only in the boolean.
        parent.addChild(new ForeignKeyNode("items_foreignKey", items, true));
        ExtractedNode extracted = new ExtractedNode(items);
        extracted.setUnwindPath("lines");
        extracted.setSourceArray(true);
        // extractedValue takes each element of lines; its child sku then reads "sku" relative to
        // that element, not to the source root.
        SourceField value = new SourceField("extractedValue", FieldType.UNKNOWN, "");
        value.setExtracted(true);
        extracted.addChild(value);
        SourceField sku = new SourceField("sku", FieldType.UNKNOWN, "sku");
        sku.setExtracted(true);
        value.addChild(sku);
        extracted.addChild(new ForeignKeyNode("items_foreignKey", items, false));

        Document source = new Document("_id", 1).append("lines", List.of(new Document("sku", "a"), new Document("sku", "b")));
        List<Document> parents = build(parent, source);
        List<Document> children = build(extracted, source);

        // The key's value comes from whatever the parent's foreign-key field produced, so children
        // are compared against it rather than a fixed value.
        Object key = parents.get(0).get("items_foreignKey");
        assertEquals(List.of(new Document("extractedValue", new Document("sku", "a")).append("items_foreignKey", key),
                new Document("extractedValue", new Document("sku", "b")).append("items_foreignKey", key)), children);
    }

    @Test
    void arrayOfDocumentsKeepsOnlyTheSourceElements() {
        CollectionNode node = new CollectionNode(new CollectionRef(UUID.randomUUID(), "db", "orders"));
        SourceField items = new SourceField("items", FieldType.UNKNOWN, "items");
        items.setArray(true);
        node.addChild(items);
        for (String i : List.of("0", "1")) {
            // Positional fields 0 and 1 read items.0 and items.1; with one source element, the
            // element 1 field finds nothing, so the array holds just one document.
            SourceField element = new SourceField(i, FieldType.UNKNOWN, "items." + i);
            items.addChild(element);
            element.addChild(new SourceField("sku", FieldType.UNKNOWN, "items." + i + ".sku"));
        }

        assertEquals(List.of(new Document("items", List.of(new Document("sku", "a")))),
                build(node, new Document("items", List.of(new Document("sku", "a")))));
        // A source without items yields an empty document: no empty array is written for the
        // missing field.
        assertEquals(List.of(new Document()), build(node, new Document("_id", 2)));
    }
}
