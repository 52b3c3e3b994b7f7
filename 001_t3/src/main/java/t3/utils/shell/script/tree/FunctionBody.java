/*
 * A statement node whose parts are looked up by type among its children. block gives the first
 * Block child and getAssignment the first AssignmentContext child, and each returns null when no
 * such child exists. BaseVisitor visitors handle the node in visitStatement.
 */
package t3.utils.shell.script.tree;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.bson2.script.parser.BaseVisitor;
import t3.utils.bson2.script.parser.Block;
import t3.utils.bson2.script.parser.ScriptRuleContext;

/**
 * A statement; its single child is the specific statement (or the end of an empty statement).
 */
public class FunctionBody extends ScriptRuleContext {

    public Block block() {
        return getRuleContext(Block.class, 0);
    }

    public AssignmentContext getAssignment() {
        return getRuleContext(AssignmentContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitStatement(this);
        }
        return visitor.visitChildren(this);
    }
}
