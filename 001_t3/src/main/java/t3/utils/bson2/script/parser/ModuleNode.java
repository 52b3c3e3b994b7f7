/*
 * Parse-tree node for one source element: an optional export keyword followed by a statement.
 * Besides dispatching visitors to visitModuleItem, it reports entering and leaving the element to
 * ErrorNodeVisitor listeners as statement events during a tree walk.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.grammar.generated.ErrorNodeVisitor;
import t3.utils.shell.script.tree.FunctionBody;

/**
 * A source element: a statement, optionally marked with export.
 */
public class ModuleNode extends ScriptRuleContext {

    public TerminalNode exportKeyword() {
        return getToken(ScriptLexer.Export, 0);
    }

    public FunctionBody statement() {
        return getRuleContext(FunctionBody.class, 0);
    }

    /** The statement of this source element. */
    public FunctionBody getBody() {
        // Same node as statement(); both return the first FunctionBody child.
        return statement();
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // Listeners of other types get no callback here, since neither override passes the event
        // on elsewhere.
        if (listener instanceof ErrorNodeVisitor) {
            ((ErrorNodeVisitor) listener).enterStatement(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof ErrorNodeVisitor) {
            ((ErrorNodeVisitor) listener).exitStatement(this);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitModuleItem(this);
        }
        return visitor.visitChildren(this);
    }
}
