/*
 * Parse-tree node for a spread argument in a call. It exposes the ellipsis token and the spread
 * name, and visitors are dispatched to visitRestArgument.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * The spread argument of a call: ...name.
 */
public class RestArgument extends ScriptRuleContext {

    public TerminalNode ellipsis() {
        return getToken(ScriptLexer.Ellipsis, 0);
    }

    /**
     * The first Identifier token child names the value being spread.
     */
    public TerminalNode identifier() {
        return getToken(ScriptLexer.Identifier, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitRestArgument(this);
        }
        return visitor.visitChildren(this);
    }
}
