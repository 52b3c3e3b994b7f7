/*
 * Checks that buildFindQuery escapes the collection name, trims the filter and projection into
 * find, and chains sort, skip and limit on separate lines.
 */
package t3.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MongoShellFormatterTest {

    @Test
    void findQueryChainsSortSkipLimit() {
        assertEquals("db.getCollection(\"a\\\"b\").find(\n\t{ x: 1 },\n\t{ y: 1 }\n)\n"
                + ".sort( { z: -1 } )\n.skip( 5 )\n.limit( 10 )",
                MongoShellFormatter.buildFindQuery("a\"b", " { x: 1 } ", "{ y: 1 }", "{ z: -1 }", 5, 10));
    }
}
