/*
 * A bracket access node: the first Argument child is the target and the first ExpressionList child
 * holds the index expressions. BaseVisitor visitors handle it in visitIndexAccess, and other
 * visitors walk its children.
 */
package t3.utils.shell.script.tree;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.bson2.script.parser.Argument;
import t3.utils.bson2.script.parser.BaseVisitor;

/**
 * Member access with brackets: target[index].
 */
public class IndexAccessContext extends Argument {

    public Argument getTarget() {
        return getRuleContext(Argument.class, 0);
    }

    public ExpressionList getIndexArgs() {
        return getRuleContext(ExpressionList.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitIndexAccess(this);
        }
        return visitor.visitChildren(this);
    }
}
