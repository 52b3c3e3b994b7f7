/*
 * Runs the mega_shell_utils.js resource in a V8 runtime after SHELL has defined the shell globals
 * that the script uses. It turns query redirection on and calls shellPrint on a find query for
 * "orders". It then reads the script's state through __t3_getState, parses it as extended JSON and
 * converts the redirect part to a Document. The checks cover the reported host, that the redirect
 * decodes to a FindQueryInfo on "orders", and that nothing was printed.
 */
package t3.utils.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.eclipsesource.v8.V8;
import com.google.common.base.Charsets;
import com.google.common.io.Resources;

import app.utils.document.CollectionItem;
import app.utils.document.RootDocument;
import t3.utils.bson2.BsonConverter;
import t3.utils.json.mongo.ExtendedJsonParser;

class ShellUtilsScriptTest {

    /** The few mongo shell globals the extension script uses. */
    private static final String SHELL = "var out = [];\n"
            + "function print(x) { out.push(String(x)); }\n"
            + "function tojson(x) { return JSON.stringify(x, null, 1); }\n"
            + "function DBQuery(db, c, q) { this._db = db; this._collection = c; this._query = q; this._limit = 0; this._skip = 0; }\n"
            + "DBQuery.prototype.shellPrint = function() { print('ran'); };\n"
            + "function DBCollection(db, n) { this._db = db; this._name = n; }\n"
            + "DBCollection.prototype.getName = function() { return this._name; };\n"
            + "DBCollection.prototype.aggregate = function() { print('ran'); };\n"
            + "var db = { getName: function() { return 'shop'; }, getMongo: function() { return {host: 'localhost:27017'}; },"
            + " runCommand: function() { return {ok: 1, authInfo: {authenticatedUsers: []}}; } };\n";

    @Test
    void redirectsAFindQueryAndReportsTheState(@TempDir Path libraryDir) throws Exception {
        String script = Resources.toString(Resources.getResource("mega_shell_utils.js"), Charsets.UTF_8);
        // The temporary directory is passed as the runtime's library directory, and release() in
        // finally frees the runtime even when an assertion fails.
        V8 v8 = V8.createV8Runtime(null, libraryDir.toString());
        try {
            v8.executeVoidScript(SHELL);
            v8.executeVoidScript(script);
            // The redirect flag is set before shellPrint is called, so the query is captured as a
            // redirect instead of being run.
            v8.executeVoidScript("__t3_redirect_queries = true; __t3_query_redirect_not_available_message = '';\n"
                    + "new DBQuery(db, new DBCollection(db, 'orders'), {qty: 3}).shellPrint();");
            RootDocument state = new ExtendedJsonParser().parseDocument(v8.executeStringScript("__t3_getState(true, false, true)"), false);
            assertEquals("localhost:27017", state.getField("status").getChild("host").getValue());
            // The "redirect" field of the parsed state is a collection item, and it is converted
            // to a BSON Document so that fromDocument can read it.
            ShellRedirect redirect = ShellRedirect.fromDocument(BsonConverter.toDocument((CollectionItem) state.getField("redirect")));
            assertTrue(redirect instanceof FindQueryInfo);
            assertEquals("orders", redirect.getCollection());
            // The SHELL version of shellPrint pushes 'ran' into out, so an empty out shows that it
            // was never called once redirection was on.
            assertEquals(0, v8.executeIntegerScript("out.length"));
        } finally {
            v8.release();
        }
    }
}
