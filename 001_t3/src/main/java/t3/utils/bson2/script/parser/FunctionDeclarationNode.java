/*
 * Tree node pairing an ExpressionList condition with a FunctionBody, dispatched to
 * visitFunctionDeclaration by BaseVisitor.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.script.tree.ExpressionList;
import t3.utils.shell.script.tree.FunctionBody;

/**
 * while (...) statement.
 */
public class FunctionDeclarationNode extends ScriptRuleContext {

    /**
     * Uses firstToken rather than a getToken lookup by token type.
     */
    public TerminalNode whileKeyword() {
        return firstToken();
    }

    public ExpressionList expressionList() {
        return getRuleContext(ExpressionList.class, 0);
    }

    /**
     * Returns the first FunctionBody child, or null when none exists.
     */
    public FunctionBody statement() {
        return getRuleContext(FunctionBody.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitFunctionDeclaration(this);
        }
        return visitor.visitChildren(this);
    }
}
