/*
 * Tree node for a statement of a leading token, an optional ExpressionList and a StatementEnd;
 * BaseVisitor dispatch goes to visitTypedDeclaration.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.script.tree.ExpressionList;

/**
 * return [expressions];
 */
public class KeywordDeclaration extends ScriptRuleContext {

    public TerminalNode keyword() {
        return firstToken();
    }

    /**
     * Null when no ExpressionList child exists, which callers must treat as having no value.
     */
    public ExpressionList expressionList() {
        return getRuleContext(ExpressionList.class, 0);
    }

    public StatementEnd statementEnd() {
        return getRuleContext(StatementEnd.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitTypedDeclaration(this);
        }
        return visitor.visitChildren(this);
    }
}
