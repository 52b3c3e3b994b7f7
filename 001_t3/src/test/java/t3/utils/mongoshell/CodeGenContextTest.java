/*
 * Checks that JavaQueryGenerator turns a CollectionView's filter into Java driver source. Each
 * value in the filter needs a different literal: the ObjectId becomes a constructor call, the
 * string's inner quote is escaped with a backslash, and the long keeps its L suffix.
 */
package t3.utils.mongoshell;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import t3.utils.codec.query.CollectionView;
import t3.utils.codegen.java.JavaQueryGenerator;

class CodeGenContextTest {

    @Test
    void writesQueryValuesAsJavaDriverCode() {
        CollectionView view = CollectionView.create("shop", "orders");
        view.setQuery(new Document("_id", new ObjectId("5f1d7f5e1c9d440000a1b2c3")).append("name", "a\"b").append("n", 5L), null);
        String code = new JavaQueryGenerator().generate(view);
        assertTrue(code.contains("new ObjectId(\"5f1d7f5e1c9d440000a1b2c3\")"), code);
        assertTrue(code.contains("\"a\\\"b\""), code);
        assertTrue(code.contains("5L"), code);
    }
}
