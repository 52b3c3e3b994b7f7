/*
 * Parse-tree node for a postfix increment or decrement. It exposes the operand, sends BaseVisitor
 * visitors to visitPostfixExpression, and gives other visitors a generic child walk.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Postfix ++ or --.
 */
public class PostfixExpression extends Argument {

    public Argument expression() {
        return getRuleContext(Argument.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitPostfixExpression(this);
        }
        return visitor.visitChildren(this);
    }
}
