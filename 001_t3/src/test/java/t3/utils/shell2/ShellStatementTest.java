/*
 * Checks that ShellStatement.parse splits a script into top-level statements and maps a caret
 * position to the db query statement that contains it. It also checks that ShellCommandParser
 * turns a parsed find chain into a CollectionView, and that "help" followed by a newline counts as
 * a simple command.
 */
package t3.utils.shell2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.codec.query.CollectionView;

class ShellStatementTest {

    @Test
    void splitsScriptIntoStatementsAndFindsQueryAtCaret() {
        String text = "var x = 1;\ndb.users.find({age: 5}).limit(3);\nprint(x);";
        ShellStatement parsed = ShellStatement.parse(text, true);
        assertTrue(parsed.getItems().isEmpty());
        // There is one node for each of the three semicolon-ended statements, while getItems stays
        // empty.
        assertEquals(3, parsed.getAllNodes().size());

        int caret = text.indexOf("users");
        ShellStatement query = parsed.getFilteredNodeAt(caret);
        assertEquals(text.indexOf("db."), query.getStartIndex());
        // The caret inside print(x) yields null because the filtered lookup returns no node for
        // that statement.
        assertNull(parsed.getFilteredNodeAt(text.indexOf("print")));
    }

    @Test
    void buildsFindQueryFromStatement() throws Exception {
        ShellStatement parsed = ShellStatement.parse("db.getSiblingDB('shop').orders.find({status: 'new'}).limit(4)", true);
        ShellStatement statement = (ShellStatement) parsed.getAllNodes().get(0);
        // executeLater gives back an object whose create() builds the view. getSiblingDB('shop')
        // picks the database, find's argument becomes the filter and limit(4) becomes the view's
        // limit.
        CollectionView view = (CollectionView) new ShellCommandParser().executeLater(statement.getStatement()).create();
        assertEquals("orders", view.getCollectionName());
        assertEquals(new Document("status", "new"), view.getFilter());
        assertEquals(4, view.getLimit());
    }

    @Test
    void bareHelpWithTrailingNewlineIsSimpleCommand() {
        assertTrue(ShellStatement.isSimpleCommand("help\n"));
    }
}
