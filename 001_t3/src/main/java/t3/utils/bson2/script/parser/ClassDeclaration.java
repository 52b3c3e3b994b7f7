/*
 * Tree node whose accessors pull a leading token, a FunctionBody, a While token, an ExpressionList
 * and a StatementEnd from its children; accept dispatches BaseVisitor instances to
 * visitClassDeclaration.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.script.tree.ExpressionList;
import t3.utils.shell.script.tree.FunctionBody;

/**
 * do statement while (...);
 */
public class ClassDeclaration extends ScriptRuleContext {

    public TerminalNode doKeyword() {
        return firstToken();
    }

    public FunctionBody statement() {
        return getRuleContext(FunctionBody.class, 0);
    }

    /**
     * Looked up by token type, so it finds the first While token among direct children and returns
     * null if none exists.
     */
    public TerminalNode whileKeyword() {
        return getToken(ScriptLexer.While, 0);
    }

    public ExpressionList expressionList() {
        return getRuleContext(ExpressionList.class, 0);
    }

    public StatementEnd statementEnd() {
        return getRuleContext(StatementEnd.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitClassDeclaration(this);
        }
        return visitor.visitChildren(this);
    }
}
