/*
 * Parse-tree node for a literal value, letting callers read its string token and sending visitors
 * to the literal visit method.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * A literal: string, template, number, regular expression, true, false or null.
 */
public class Literal extends ScriptRuleContext {

    public TerminalNode stringLiteral() {
        return getToken(ScriptLexer.StringLiteral, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // A visitor that is not a BaseVisitor gets a generic walk of the children instead.
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitLiteral(this);
        }
        return visitor.visitChildren(this);
    }
}
