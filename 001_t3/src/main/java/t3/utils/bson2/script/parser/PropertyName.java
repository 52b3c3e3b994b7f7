/*
 * Parse-tree node for a property name written as an identifier name, a string or a number. The
 * first two forms have accessors here, and visitors go to visitPropertyName.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.script.tree.StringArgumentContext;

/**
 * A property name: identifier name, string or number.
 */
public class PropertyName extends ScriptRuleContext {

    public StringArgumentContext identifierName() {
        // A name made of a word is held as a StringArgumentContext child, not as a token.
        return getRuleContext(StringArgumentContext.class, 0);
    }

    public TerminalNode stringLiteral() {
        return getToken(ScriptLexer.StringLiteral, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitPropertyName(this);
        }
        return visitor.visitChildren(this);
    }
}
