/*
 * Tree node for a switch case block that gives typed access to its DefaultNode runs and its
 * LabelStatement child, dispatching to visitBraceBlock.
 */
package t3.utils.bson2.script.parser;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * The braced case block of a switch statement.
 */
public class BraceBlockNode extends ScriptRuleContext {

    public List<DefaultNode> caseClauses() {
        return getRuleContexts(DefaultNode.class);
    }

    /**
     * Returns the first LabelStatement child or null, so a block without that clause yields null
     * rather than an error.
     */
    public LabelStatement defaultClause() {
        return getRuleContext(LabelStatement.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitBraceBlock(this);
        }
        return visitor.visitChildren(this);
    }
}
