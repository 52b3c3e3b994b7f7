/*
 * Tests how StatementVisitorBase reports what it finds in a walked script. Each test parses the
 * script with Parser and passes the tree to ParseTreeWalker.DEFAULT, so the visitor's listener
 * callbacks fire in tree order. Calls go to the visitCall hook, variables can be looked up
 * afterwards, and error nodes become syntax error messages.
 */
package t3.utils.bson2.script.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.junit.jupiter.api.Test;

import t3.utils.bson2.parser.tree.CallNode;
import t3.utils.bson2.parser.tree.ObjectLiteral;

class StatementVisitorBaseTest {

    @Test
    void topLevelCallsAndVariablesAreReported() {
        // The script reaches collections by a dotted name, a bracketed name and getCollection,
        // ends with a find, and hides one aggregate inside function f. The expected four reports
        // show that the call inside the function body never reaches visitCall.
        String script = "var opts = {allowDiskUse: true, n: -2, s: 'a\\'b'};\n"
                + "db.a.aggregate([]); db['b'].aggregate([])\n"
                + "function f() { db.x.aggregate([]) }\n"
                + "db.getCollection(\"c\").aggregate([], opts)\n"
                + "db.d.find()";
        List<String> collections = new ArrayList<>();
        StatementVisitorBase visitor = new StatementVisitorBase(script) {
            @Override
            protected void visitCall(CallNode call) {
                // collectionOf is given the method that counts, so the trailing find call is still
                // reported but yields null.
                collections.add(collectionOf(call, "aggregate"));
            }
        };

        ParseTreeWalker.DEFAULT.walk(visitor, new Parser(script).parse().getTree());

        assertEquals(List.of("a", "b", "c"), collections.subList(0, 3));
        assertEquals(4, collections.size());
        assertEquals(null, collections.get(3));
        // The opts literal becomes plain Java values: true stays a Boolean, -2 keeps its sign as
        // an Integer, and the escaped quote in 'a\'b' comes back as a'b.
        Map<String, Object> options = visitor.normalizeMap(visitor.objectToMap((ObjectLiteral) visitor.findVariable("opts")));
        assertEquals(Map.of("allowDiskUse", true, "n", -2, "s", "a'b"), options);
        assertEquals(List.of(), visitor.getErrors());
    }

    @Test
    void errorNodesBecomeMessages() {
        String script = "db.a.find({a: 1)";
        StatementVisitorBase visitor = new StatementVisitorBase(script);

        ParseTreeWalker.DEFAULT.walk(visitor, new Parser(script).parse().getTree());

        // Column 15 is the closing parenthesis in "db.a.find({a: 1)", counted from 0, where the
        // parser expected the brace.
        assertEquals(List.of("line 1:15 <missing '}'>"), visitor.getSyntaxErrors());
    }
}
