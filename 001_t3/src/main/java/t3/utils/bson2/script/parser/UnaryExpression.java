/*
 * Argument node made of a leading operator token, read by position through firstToken rather than
 * by token type, and one Argument operand. A BaseVisitor gets visitUnaryExpression, other visitors
 * visit the children.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Prefix operator expression: ++, --, +, -, ~, !.
 */
public class UnaryExpression extends Argument {

    public TerminalNode operator() {
        return firstToken();
    }

    public Argument expression() {
        return getRuleContext(Argument.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitUnaryExpression(this);
        }
        return visitor.visitChildren(this);
    }
}
