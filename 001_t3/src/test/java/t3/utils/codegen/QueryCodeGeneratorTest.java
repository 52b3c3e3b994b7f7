package t3.utils.codegen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.codec.query.CollectionView;

class QueryCodeGeneratorTest {

    @Test
    void generatesJavaFindCode() {
        CollectionView query = CollectionView.of("shop", "orders");
        query.setQuery(new Document("qty", new Document("$gt", 30)), null);

        String code = CodeGeneratorRegistry.getGenerator("Java").generate(query);

        assertTrue(code.contains("collection.find(query)"), code);
        assertTrue(code.contains("qty"), code);
        assertTrue(code.contains("$gt"), code);
    }
}
