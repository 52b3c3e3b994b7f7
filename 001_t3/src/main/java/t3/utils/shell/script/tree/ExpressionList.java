/*
 * A rule node holding comma separated expressions, read as its Argument child nodes in order.
 * expressions and getItems return the same list, get picks one by position, and BaseVisitor
 * visitors reach it through visitExpressionList.
 */
package t3.utils.shell.script.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.bson2.script.parser.Argument;
import t3.utils.bson2.script.parser.BaseVisitor;
import t3.utils.bson2.script.parser.ScriptRuleContext;

/**
 * Comma separated expressions.
 */
public class ExpressionList extends ScriptRuleContext {

    public List<Argument> expressions() {
        return getRuleContexts(Argument.class);
    }

    /** The expressions, same as {@link #expressions()}. */
    public List<Argument> getItems() {
        return expressions();
    }

    public Argument get(int i) {
        return getRuleContext(Argument.class, i);
    }

    /**
     * The list counts as empty when there is no Argument child at index 0, because ANTLR's
     * getRuleContext returns null for a missing index.
     */
    public boolean isEmpty() {
        return get(0) == null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitExpressionList(this);
        }
        return visitor.visitChildren(this);
    }
}
