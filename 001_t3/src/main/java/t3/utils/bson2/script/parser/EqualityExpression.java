/*
 * Tree node for an equality comparison; the operator is a terminal child and is not returned by
 * these accessors, so code needing it must read the children directly.
 */
package t3.utils.bson2.script.parser;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Binary expression: ==, !=, ===, !==. Children: left operand, operator, right operand.
 */
public class EqualityExpression extends Argument {

    public List<Argument> expression() {
        return getRuleContexts(Argument.class);
    }

    /**
     * Index 0 is the left operand and 1 the right, since the operator token is not counted.
     */
    public Argument expression(int i) {
        return getRuleContext(Argument.class, i);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitEqualityExpression(this);
        }
        return visitor.visitChildren(this);
    }
}
