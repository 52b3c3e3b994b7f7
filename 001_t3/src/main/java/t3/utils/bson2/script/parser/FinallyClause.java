/*
 * Tree node for a finally clause, giving its leading token and Block and dispatching to
 * visitFinallyClause.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * finally block.
 */
public class FinallyClause extends ScriptRuleContext {

    public TerminalNode finallyKeyword() {
        return firstToken();
    }

    /**
     * Null when no Block child is present, so code walking the clause must check before
     * descending.
     */
    public Block block() {
        return getRuleContext(Block.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitFinallyClause(this);
        }
        return visitor.visitChildren(this);
    }
}
