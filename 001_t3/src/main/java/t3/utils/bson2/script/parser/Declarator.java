/*
 * Tree node for one declaration whose target is an Identifier token, an ArrayLiteral or a
 * BracedBlock, with an optional initializer Argument; accept dispatches to visitDeclarator.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.bson2.parser.tree.ArrayLiteral;

/**
 * One variable declaration: a name or a destructuring pattern, with an optional initializer.
 */
public class Declarator extends ScriptRuleContext {

    public TerminalNode identifier() {
        return getToken(ScriptLexer.Identifier, 0);
    }

    /**
     * Both pattern accessors ask childAt for position 0 with different types, whereas identifier
     * searches all direct children by token type.
     */
    public ArrayLiteral arrayLiteral() {
        return childAt(0, ArrayLiteral.class);
    }

    public BracedBlock bracedBlock() {
        return childAt(0, BracedBlock.class);
    }

    /**
     * The initializer is found by childAfter keyed on the Assign token type rather than by
     * counting Argument children.
     */
    public Argument expression() {
        return childAfter(ScriptLexer.Assign, Argument.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitDeclarator(this);
        }
        return visitor.visitChildren(this);
    }
}
