/*
 * Tree node grouping a run of CaseClause children, which BaseVisitor handles through
 * visitChildrenDefault.
 */
package t3.utils.bson2.script.parser;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A run of case clauses.
 */
public class DefaultNode extends ScriptRuleContext {

    /**
     * Returns the CaseClause children in source order, or an empty list when there are none.
     */
    public List<CaseClause> clauses() {
        return getRuleContexts(CaseClause.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitChildrenDefault(this);
        }
        return visitor.visitChildren(this);
    }
}
