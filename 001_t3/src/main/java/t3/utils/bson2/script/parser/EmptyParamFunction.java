/*
 * Tree node for an object literal getter that joins a Getter, carrying the name, with the
 * BodyElements of the body, dispatching to visitEmptyParamFunction.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Object literal getter: get name() {body}.
 */
public class EmptyParamFunction extends ScriptRuleContext {

    public Getter getter() {
        return getRuleContext(Getter.class, 0);
    }

    /**
     * Null when no BodyElements child exists.
     */
    public BodyElements bodyElements() {
        return getRuleContext(BodyElements.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitEmptyParamFunction(this);
        }
        return visitor.visitChildren(this);
    }
}
