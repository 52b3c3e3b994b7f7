/*
 * Parse tree node whose statements are its FunctionBody children; a BaseVisitor gets
 * visitStatementList, and other visitors walk the children.
 */
package t3.utils.bson2.script.parser;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.script.tree.FunctionBody;

/**
 * One or more statements.
 */
public class StatementList extends ScriptRuleContext {

    public List<FunctionBody> statements() {
        // Only FunctionBody children are returned, in source order.
        return getRuleContexts(FunctionBody.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitStatementList(this);
        }
        return visitor.visitChildren(this);
    }
}
