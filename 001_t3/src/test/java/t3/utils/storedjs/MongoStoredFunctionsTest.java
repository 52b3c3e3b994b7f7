package t3.utils.storedjs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class MongoStoredFunctionsTest {

    @Test
    void acceptsFunctionAndReportsBrokenOne() {
        MongoStoredFunctions functions = new MongoStoredFunctions();
        assertTrue(functions.validateScript("function (x, y) {\n  return x + y;\n}").isEmpty());

        List errors = functions.validateScript("function (x) {\n  return x +;\n}");
        assertEquals(List.of("Invalid javascript code", "Errors detected at line(s): 2"), errors);
    }
}
