/*
 * Tree node for a catch clause giving its leading token, the bound identifier and the Block, with
 * visitor dispatch to visitCatchClause.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * catch (name) block.
 */
public class CatchClause extends ScriptRuleContext {

    public TerminalNode catchKeyword() {
        return firstToken();
    }

    /**
     * Returns the first Identifier token among direct children, or null when none is present.
     */
    public TerminalNode identifier() {
        return getToken(ScriptLexer.Identifier, 0);
    }

    public Block block() {
        return getRuleContext(Block.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitCatchClause(this);
        }
        return visitor.visitChildren(this);
    }
}
