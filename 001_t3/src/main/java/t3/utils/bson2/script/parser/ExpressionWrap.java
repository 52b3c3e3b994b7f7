/*
 * Tree node that wraps a single MethodDefinition and dispatches to visitExpressionWrap.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Object literal method: name(params) {body}.
 */
public class ExpressionWrap extends ScriptRuleContext {

    /**
     * Returns the first MethodDefinition child, or null when there is none; visitors that fall
     * back to visitChildren reach it the same way.
     */
    public MethodDefinition wrapped() {
        return getRuleContext(MethodDefinition.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitExpressionWrap(this);
        }
        return visitor.visitChildren(this);
    }
}
