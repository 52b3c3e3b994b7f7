/*
 * Tree node for a statement built from an ExpressionList and a StatementEnd, dispatched to
 * visitExpressionStatement.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.script.tree.ExpressionList;

/**
 * A statement made of an expression sequence.
 */
public class ExpressionStatement extends ScriptRuleContext {

    /**
     * Returns the first ExpressionList child, or null if absent; the individual expressions are
     * reached through that list, not through this node.
     */
    public ExpressionList statementExpression() {
        return getRuleContext(ExpressionList.class, 0);
    }

    public StatementEnd statementEnd() {
        return getRuleContext(StatementEnd.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitExpressionStatement(this);
        }
        return visitor.visitChildren(this);
    }
}
