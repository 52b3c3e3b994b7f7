/*
 * Parse-tree node for a new expression, exposing the constructed target and its argument list, and
 * sending visitors to visitNewExpression.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * new target [arguments].
 */
public class NewExpression extends Argument {

    public Argument expression() {
        return getRuleContext(Argument.class, 0);
    }

    /**
     * The argument list is optional, so a node written without one has no ArgumentList child to
     * return.
     */
    public ArgumentList arguments() {
        return getRuleContext(ArgumentList.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitNewExpression(this);
        }
        return visitor.visitChildren(this);
    }
}
