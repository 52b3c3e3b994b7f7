/*
 * Parse-tree node for a labelled statement, holding the label identifier and the statement it
 * marks. Visitors are dispatched to visitPropertyInit.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.script.tree.FunctionBody;

/**
 * label: statement.
 */
public class PropertyInit extends ScriptRuleContext {

    public TerminalNode identifier() {
        return getToken(ScriptLexer.Identifier, 0);
    }

    /**
     * The labelled statement is a FunctionBody node, the same node type ModuleNode uses for its
     * statement.
     */
    public FunctionBody statement() {
        return getRuleContext(FunctionBody.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitPropertyInit(this);
        }
        return visitor.visitChildren(this);
    }
}
