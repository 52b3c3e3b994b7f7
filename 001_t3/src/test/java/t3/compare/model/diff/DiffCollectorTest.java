/*
 * Checks the set of dotted field paths that DiffCollector.collect reports between two documents.
 */
package t3.compare.model.diff;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import org.bson.Document;
import org.junit.jupiter.api.Test;

class DiffCollectorTest {

    @Test
    void collectsDifferingAndOneSidedFieldPaths() {
        Document source = new Document("_id", 1).append("name", "a").append("address", new Document("city", "X").append("zip", 1))
                .append("tags", List.of("p", "q")).append("onlySource", true);
        Document target = new Document("_id", 1).append("name", "a").append("address", new Document("city", "Y").append("zip", 1))
                .append("tags", List.of("p", "r")).append("onlyTarget", 2);

        Set<String> paths = new DiffCollector().collect(source, target);

        // Equal fields (_id, name, address.zip) are left out. A nested difference is named by its
        // full path, and a differing array by its own name.
        assertEquals(Set.of("address.city", "tags", "onlySource", "onlyTarget"), paths);
        // With no source document, every leaf path of the target is reported, including _id.
        assertEquals(Set.of("_id", "x.y"), new DiffCollector().collect(null, new Document("_id", 2).append("x", new Document("y", 3))));
    }
}
