/*
 * Parse-tree node wrapping one keyword token, returned by position through firstToken.
 * VarStatement and TypedMethod fetch it by type, and a BaseVisitor handles it in visitVarModifier
 * while others visit its children.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * The var, let or const keyword.
 */
public class VarModifier extends ScriptRuleContext {

    public TerminalNode keyword() {
        return firstToken();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitVarModifier(this);
        }
        return visitor.visitChildren(this);
    }
}
