/*
 * Parse-tree node for one property entry of an object literal. It gives access to the name and
 * value nodes and dispatches visitors to visitMemberAccess.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Object literal property: name: value (or name = value).
 */
public class MemberAccess extends ScriptRuleContext {

    public PropertyName propertyName() {
        return getRuleContext(PropertyName.class, 0);
    }

    /**
     * PropertyName is not an Argument, so the first Argument child is the value part of the entry.
     */
    public Argument expression() {
        return getRuleContext(Argument.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitMemberAccess(this);
        }
        return visitor.visitChildren(this);
    }
}
