/*
 * Parse-tree node for a try statement: accessors return its first token, its Block and its
 * CatchClause and FinallyClause children. Each child is looked up by type, so a missing clause
 * yields null, and a BaseVisitor is sent to visitTryStatement while other visitors walk the
 * children.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * try block [catch] [finally].
 */
public class TryStatement extends ScriptRuleContext {

    public TerminalNode tryKeyword() {
        return firstToken();
    }

    public Block block() {
        return getRuleContext(Block.class, 0);
    }

    public CatchClause catchClause() {
        return getRuleContext(CatchClause.class, 0);
    }

    public FinallyClause finallyClause() {
        return getRuleContext(FinallyClause.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitTryStatement(this);
        }
        return visitor.visitChildren(this);
    }
}
