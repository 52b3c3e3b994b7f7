/*
 * Parse tree node with an optional Extends token, an Argument child and any number of SwitchCase
 * children; a BaseVisitor gets visitSwitchBlock, and other visitors walk the children.
 */
package t3.utils.bson2.script.parser;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Class tail: optional extends clause and the braced class elements.
 */
public class SwitchBlock extends ScriptRuleContext {

    public TerminalNode extendsKeyword() {
        // Null when no Extends token is a direct child.
        return getToken(ScriptLexer.Extends, 0);
    }

    public Argument expression() {
        // The first Argument child, or null when there is none.
        return getRuleContext(Argument.class, 0);
    }

    public List<SwitchCase> elements() {
        // SwitchCase children in source order; an empty list when there are none.
        return getRuleContexts(SwitchCase.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitSwitchBlock(this);
        }
        return visitor.visitChildren(this);
    }
}
