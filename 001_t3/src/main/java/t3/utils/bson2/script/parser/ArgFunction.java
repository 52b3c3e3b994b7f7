/*
 * Parse-tree node for a setter inside an object literal. It gives access to the Setter child, the
 * first Identifier token and the BodyElements body, each null when missing, and routes BaseVisitor
 * instances to visitArgFunction and others to visitChildren.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Object literal setter: set name(value) {body}.
 */
public class ArgFunction extends ScriptRuleContext {

    public Setter setter() {
        return getRuleContext(Setter.class, 0);
    }

    public TerminalNode identifier() {
        return getToken(ScriptLexer.Identifier, 0);
    }

    public BodyElements bodyElements() {
        return getRuleContext(BodyElements.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitArgFunction(this);
        }
        return visitor.visitChildren(this);
    }
}
