/*
 * Tree node holding an ExpressionList condition, FunctionBody branches and possibly an Else token;
 * BaseVisitor instances handle it in visitForLoop.
 */
package t3.utils.bson2.script.parser;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.script.tree.ExpressionList;
import t3.utils.shell.script.tree.FunctionBody;

/**
 * if (...) statement [else statement].
 */
public class ForLoop extends ScriptRuleContext {

    public TerminalNode ifKeyword() {
        return firstToken();
    }

    public ExpressionList expressionList() {
        return getRuleContext(ExpressionList.class, 0);
    }

    public List<FunctionBody> statement() {
        return getRuleContexts(FunctionBody.class);
    }

    /**
     * statement(0) is the first FunctionBody child and statement(1) the second, which is null when
     * only one exists.
     */
    public FunctionBody statement(int i) {
        return getRuleContext(FunctionBody.class, i);
    }

    /**
     * Returns null without an Else token, which tells the two-branch form apart from the
     * single-branch one.
     */
    public TerminalNode elseKeyword() {
        return getToken(ScriptLexer.Else, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitForLoop(this);
        }
        return visitor.visitChildren(this);
    }
}
