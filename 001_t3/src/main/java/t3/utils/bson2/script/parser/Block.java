/*
 * Tree node for a braced block that exposes its StatementList child and dispatches to visitBlock.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A braced block of statements.
 */
public class Block extends ScriptRuleContext {

    /**
     * Returns the first StatementList child, or null when there is none, so callers must check
     * before walking statements.
     */
    public StatementList statementList() {
        return getRuleContext(StatementList.class, 0);
    }

    /**
     * The unchecked cast is needed because the visitor's result type is erased at run time;
     * visitors that are not a BaseVisitor fall back to visitChildren.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitBlock(this);
        }
        return visitor.visitChildren(this);
    }
}
