/*
 * Parse tree node holding an Identifier token and a PropertyName child; a BaseVisitor gets
 * visitSetter, and any other visitor walks the children.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * set name
 */
public class Setter extends ScriptRuleContext {

    public TerminalNode identifier() {
        // The first Identifier token among the direct children, or null when there is none.
        return getToken(ScriptLexer.Identifier, 0);
    }

    public PropertyName propertyName() {
        return getRuleContext(PropertyName.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitSetter(this);
        }
        return visitor.visitChildren(this);
    }
}
