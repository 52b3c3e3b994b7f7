package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * End of a statement: a semicolon, or empty before a line break, a closing brace or the end of input.
 */
public class StatementEnd extends ScriptRuleContext {

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // The empty form has no children, so the child fallback visits nothing.
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitStatementEnd(this);
        }
        return visitor.visitChildren(this);
    }
}
