/*
 * Parse-tree node for one formal parameter: its name token and, when a default is given, the
 * default-value expression. Visitors go to visitParameter.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * A formal parameter with an optional default value.
 */
public class Parameter extends ScriptRuleContext {

    public TerminalNode identifier() {
        return getToken(ScriptLexer.Identifier, 0);
    }

    /**
     * The first Argument child is the default value; a parameter without a default has none.
     */
    public Argument expression() {
        return getRuleContext(Argument.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitParameter(this);
        }
        return visitor.visitChildren(this);
    }
}
