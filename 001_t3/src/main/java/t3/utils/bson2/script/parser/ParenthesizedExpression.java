/*
 * Parse-tree node for a parenthesized expression list. The comma-separated inner expressions are
 * reached through expressionList(), and visitors go to visitParenthesizedExpression.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.script.tree.ExpressionList;

/**
 * ( expressions ).
 */
public class ParenthesizedExpression extends Argument {

    public ExpressionList expressionList() {
        return getRuleContext(ExpressionList.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Visitors of any other type walk the children generically.
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitParenthesizedExpression(this);
        }
        return visitor.visitChildren(this);
    }
}
