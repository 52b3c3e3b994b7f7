/*
 * Parse tree node for a statement made of a leading keyword token and a StatementEnd; accept hands
 * a BaseVisitor to visitSemicolonStatement and lets any other visitor walk the children.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * debugger;
 */
public class SemicolonStatement extends ScriptRuleContext {

    public TerminalNode keyword() {
        // Null when the first child is not a token, as with a node that has no children.
        return firstToken();
    }

    public StatementEnd statementEnd() {
        return getRuleContext(StatementEnd.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitSemicolonStatement(this);
        }
        return visitor.visitChildren(this);
    }
}
