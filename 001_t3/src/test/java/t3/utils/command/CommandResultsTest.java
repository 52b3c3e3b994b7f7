/*
 * Checks CommandResults.isOk on reply documents. An ok value of int 1 or double 1.0 counts as
 * success, while ok 0 and a reply with no ok field both count as failure.
 */
package t3.utils.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.Test;

class CommandResultsTest {

    @Test
    void okRepliesAreRecognisedWhateverTheNumberType() {
        assertTrue(CommandResults.isOk(new Document("ok", 1)));
        assertTrue(CommandResults.isOk(new Document("ok", 1.0)));
        assertFalse(CommandResults.isOk(new Document("ok", 0).append("errmsg", "no such command")));
        assertFalse(CommandResults.isOk(new Document()));
    }
}
