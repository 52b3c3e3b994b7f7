/*
 * Parse-tree node that lets a Literal stand where an expression is expected. literal returns the
 * first Literal child or null, and accept sends BaseVisitor instances to visitLiteralExpression
 * and any other visitor to visitChildren.
 */
package t3.utils.bson2.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.bson2.script.parser.Argument;
import t3.utils.bson2.script.parser.BaseVisitor;
import t3.utils.bson2.script.parser.Literal;

/**
 * A literal value used as an expression.
 */
public class LiteralExpression extends Argument {

    public Literal literal() {
        return getRuleContext(Literal.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitLiteralExpression(this);
        }
        return visitor.visitChildren(this);
    }
}
