/*
 * Parse-tree node made of a first token, an Identifier token and a SwitchBlock child returned by
 * tail(). accept sends a BaseVisitor to visitVarDeclaration, not to a method named after this
 * class, and other visitors walk the children.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * class Name [extends ...] { ... } as a statement.
 */
public class VarKeywordDecl extends ScriptRuleContext {

    public TerminalNode keyword() {
        return firstToken();
    }

    public TerminalNode identifier() {
        return getToken(ScriptLexer.Identifier, 0);
    }

    public SwitchBlock tail() {
        return getRuleContext(SwitchBlock.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitVarDeclaration(this);
        }
        return visitor.visitChildren(this);
    }
}
