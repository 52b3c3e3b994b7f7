/*
 * Checks ScriptParseResult, the parse of shell script text. A script splits into statements whose
 * chained calls form nested trees. Syntax errors reach both the added error listeners and error
 * nodes in the tree. argument reads the text as a single expression.
 */
package t3.utils.bson2.script.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.junit.jupiter.api.Test;

import t3.utils.bson2.parser.tree.CallNode;
import t3.utils.shell.grammar.generated.ErrorNodeVisitor;
import t3.utils.shell.script.tree.MethodCallContext;

class ScriptParseResultTest {

    @Test
    void scriptIsSplitIntoStatements() {
        // Three statements, the first and last without semicolons, containing both a regex and a
        // division that the parse must tell apart.
        ScriptParseResult result = new Parser(
                "var a = 1\ndb.c.find({x: /a+/}).limit(5);\nfunction f(x) { return x / 2 }").parse();

        List<ModuleNode> statements = result.rootContext().program().elements();

        assertEquals(0, result.getNumberOfSyntaxErrors());
        assertEquals(3, statements.size());
        // The second statement's first expression is the whole chained call, and its outermost
        // call is limit.
        Argument call = statements.get(1).getBody().getAssignment().getExpressions().get(0);
        assertInstanceOf(CallNode.class, call);
        MethodCallContext limit = (MethodCallContext) ((CallNode) call).getTarget();
        assertEquals("limit", limit.getMethodName().getText());
        // getText joins the token texts without whitespace, so the inner call prints with no
        // spaces.
        assertEquals("db.c.find({x:/a+/})", limit.getTarget().getText());
    }

    @Test
    void syntaxErrorsGoToListenersAndTree() {
        List<String> messages = new ArrayList<>();
        List<String> errorNodes = new ArrayList<>();
        // Built straight from the lexer's tokens, so the listener is added before script() is
        // called.
        ScriptParseResult result = new ScriptParseResult(new ScriptLexer("db.c.find({a: 1}").tokenize());
        result.addErrorListener(new BaseErrorListener() {
            @Override
            public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
                    int charPositionInLine, String msg, RecognitionException e) {
                messages.add(line + ":" + charPositionInLine + " " + msg);
            }
        });

        ParseTreeWalker.DEFAULT.walk(new ErrorNodeVisitor() {
            @Override
            public void visitErrorNode(ErrorNode node) {
                errorNodes.add(node.getText());
            }
        }, result.script());

        assertEquals(List.of("1:16 missing ')' at '<EOF>'"), messages);
        // Recovery puts a missing-token node into the tree, and the walker hands it to
        // visitErrorNode.
        assertEquals(List.of("<missing ')'>"), errorNodes);
    }

    @Test
    void argumentIsOneExpression() {
        ScriptParseResult function = new Parser("function (x, y) { return x + y; }").parse();
        ScriptParseResult more = new Parser("function (x) { return x; } x").parse();

        // A lone function expression parses with no errors.
        assertInstanceOf(FunctionDefinition.class, function.argument());
        assertEquals(0, function.getNumberOfSyntaxErrors());
        // argument is called before errors are counted, because the trailing x after the function
        // is what raises them.
        more.argument();
        assertTrue(more.getNumberOfSyntaxErrors() > 0);
    }
}
