/*
 * Tree node for a default clause, giving its leading token and StatementList and dispatching to
 * visitLabel.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * default: statements.
 */
public class LabelStatement extends ScriptRuleContext {

    public TerminalNode label() {
        return firstToken();
    }

    /**
     * Returns the first StatementList child, or null when there is no StatementList child.
     */
    public StatementList statementList() {
        return getRuleContext(StatementList.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitLabel(this);
        }
        return visitor.visitChildren(this);
    }
}
