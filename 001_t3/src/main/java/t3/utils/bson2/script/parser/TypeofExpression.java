/*
 * Argument node with a single Argument operand returned by expression(). visitTypeofExpression
 * handles it for a BaseVisitor, while other visitors fall back to visiting its children.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * typeof operand.
 */
public class TypeofExpression extends Argument {

    public Argument expression() {
        return getRuleContext(Argument.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitTypeofExpression(this);
        }
        return visitor.visitChildren(this);
    }
}
