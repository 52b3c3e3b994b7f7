/*
 * Parse tree node with an optional leading token and a MethodDefinition child; a BaseVisitor gets
 * visitSwitchCase, and other visitors walk the children.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * A class element: a method definition, optionally static.
 */
public class SwitchCase extends ScriptRuleContext {

    public TerminalNode modifier() {
        // Null unless the first child is a token, so an element without a leading token gives null
        // rather than another child.
        return firstToken();
    }

    public MethodDefinition definition() {
        return getRuleContext(MethodDefinition.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitSwitchCase(this);
        }
        return visitor.visitChildren(this);
    }
}
