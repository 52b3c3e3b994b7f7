/*
 * Checks that script validation of stored functions returns no messages for a valid function, and
 * two messages including the line number for a broken one. It also checks that renaming a stored
 * function to its own name leaves exactly one document with that _id.
 */
package t3.utils.storedjs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.connman.MongoConnection;
import t3.utils.bson2.tasks.SuccessFailureCallback;
import testsupport.InMemoryMongo;

class MongoStoredFunctionsTest {

    @Test
    void acceptsFunctionAndReportsBrokenOne() {
        MongoStoredFunctions functions = new MongoStoredFunctions();
        assertTrue(functions.validateScript("function (x, y) {\n  return x + y;\n}").isEmpty());

        List errors = functions.validateScript("function (x) {\n  return x +;\n}");
        assertEquals(List.of("Invalid javascript code", "Errors detected at line(s): 2"), errors);
    }

    @Test
    void renamingAFunctionToItsOwnNameKeepsIt() throws Exception {
        try (InMemoryMongo mongo = new InMemoryMongo()) {
            MongoConnection conn = mongo.connect();
            // the stand-in server refuses writes to system.js
            MongoStoredFunctions functions = new MongoStoredFunctions() {
                @Override
                public String getCollectionName() {
                    return "js";
                }
            };
            functions.getCollection(conn, "shop").insertOne(new Document("_id", "add").append("value", "function (x) { return x; }"));

            // The old and new names are both "add".
            new RenameFunctionTask(functions, conn, "shop", "add", "add", null, new SuccessFailureCallback(null, null)).execute();

            // One document remains after the rename, so the function was not deleted along the
            // way.
            assertEquals(1L, functions.getCollection(conn, "shop").countDocuments(new Document("_id", "add")));
        }
    }
}
