/*
 * Checks that FormatArguments survive a toMap and fromMap round trip. The --db and --collection
 * values come back through their getters, the argument list compares equal, and a flag with no
 * value such as --gzip is still found.
 */
package t3.utils.export.formatoptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import t3.utils.CommandArgument;

class FormatArgumentsTest {

    @Test
    void savedArgumentsAreRestored() {
        FormatArguments args = new FormatArguments(List.of(
                new CommandArgument("--db", "shop"), new CommandArgument("--collection", "orders"),
                new CommandArgument("--gzip")));
        FormatArguments restored = FormatArguments.fromMap(args.toMap());
        assertEquals("shop", restored.getDatabaseName());
        assertEquals("orders", restored.getCollectionName());
        assertEquals(args.getArguments(), restored.getArguments());
        assertTrue(restored.getArgument("--gzip").isPresent());
    }
}
