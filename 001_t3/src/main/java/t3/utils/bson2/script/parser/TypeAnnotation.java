/*
 * Parse-tree node holding an Ellipsis token and an Identifier token, each fetched by token type
 * rather than by position. A BaseVisitor receives it through visitTypeAnnotation and any other
 * visitor descends into its children.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * The rest parameter: ...name.
 */
public class TypeAnnotation extends ScriptRuleContext {

    public TerminalNode ellipsis() {
        return getToken(ScriptLexer.Ellipsis, 0);
    }

    public TerminalNode identifier() {
        return getToken(ScriptLexer.Identifier, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitTypeAnnotation(this);
        }
        return visitor.visitChildren(this);
    }
}
