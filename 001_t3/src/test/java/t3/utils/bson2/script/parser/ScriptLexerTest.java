/*
 * Checks ScriptLexer: how a slash is read as division or as the start of a regular expression, and
 * how options change keyword handling and the token count.
 */
package t3.utils.bson2.script.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.Token;
import org.junit.jupiter.api.Test;

class ScriptLexerTest {

    /**
     * Fills the whole token stream and keeps only default-channel tokens as type:text pairs, so
     * comments drop out while EOF stays.
     */
    private static List<String> tokens(ScriptLexer lexer) {
        TokenStream stream = lexer.tokenize();
        stream.fill();
        List<String> result = new ArrayList<>();
        for (Token token : stream.getTokens()) {
            if (token.getChannel() == Token.DEFAULT_CHANNEL) {
                result.add(token.getType() + ":" + token.getText());
            }
        }
        return result;
    }

    @Test
    void slashIsDivisionAfterAnOperandElseRegularExpression() {
        // After the operand a the slash divides; after + the slash starts the literal /d/g, and
        // both comments are left out.
        List<String> result = tokens(new ScriptLexer("a / b /* c */ + /d/g; // e"));

        assertEquals(List.of(ScriptLexer.Identifier + ":a", ScriptLexer.Divide + ":/", ScriptLexer.Identifier + ":b",
                ScriptLexer.Plus + ":+", ScriptLexer.RegularExpressionLiteral + ":/d/g", ScriptLexer.SemiColon + ":;",
                Token.EOF + ":<EOF>"), result);
    }

    @Test
    void optionsChangeHowTheTextIsRead() {
        assertEquals(ScriptLexer.Identifier + ":VAR", tokens(new ScriptLexer("VAR")).get(0));
        // setLowerCase lets the upper-case VAR be read as the var keyword.
        assertEquals(ScriptLexer.Var + ":VAR", tokens(new ScriptLexer("VAR").setLowerCase(true)).get(0));
        assertEquals(ScriptLexer.Identifier + ":static", tokens(new ScriptLexer("static")).get(0));
        // configure(true) makes static a keyword; without it, static is an identifier.
        assertEquals(ScriptLexer.Static + ":static", tokens(new ScriptLexer("static").configure(true)).get(0));
        // Without the option, f(); gives five tokens counting EOF, leaving 3 after subtracting
        // two. With withFunctionDeclaration the same text gives one token fewer.
        assertEquals(3, tokens(new ScriptLexer("f();")).size() - 2);
        assertEquals(2, tokens(new ScriptLexer("f();").withFunctionDeclaration(true)).size() - 2);
    }
}
