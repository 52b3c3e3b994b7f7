/*
 * Checks that FunctionDetails reads the argument names from function source, and that isParsed is
 * false for text that is not a function.
 */
package t3.utils.bson2.code.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

class FunctionDetailsTest {

    @Test
    void readsArgumentNamesOfStoredFunction() {
        assertEquals(List.of("x", "y"), new FunctionDetails("function (x, y) { return x + y; }").getArgumentNames());
        // A bare statement body with no function header is not parsed.
        assertFalse(new FunctionDetails("return 1;").isParsed());
    }
}
