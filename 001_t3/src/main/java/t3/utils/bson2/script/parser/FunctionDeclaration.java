/*
 * Tree node with a leading token, several ExpressionList children and a FunctionBody; BaseVisitor
 * instances handle it in visitMethodDeclaration.
 */
package t3.utils.bson2.script.parser;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.script.tree.ExpressionList;
import t3.utils.shell.script.tree.FunctionBody;

/**
 * for (init; condition; update) statement.
 */
public class FunctionDeclaration extends ScriptRuleContext {

    public TerminalNode forKeyword() {
        return firstToken();
    }

    /**
     * Only ExpressionList children that exist are listed, in source order; if a clause produced
     * none, the list is shorter and an index alone no longer tells which clause an entry came
     * from.
     */
    public List<ExpressionList> expressionLists() {
        return getRuleContexts(ExpressionList.class);
    }

    public FunctionBody statement() {
        return getRuleContext(FunctionBody.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitMethodDeclaration(this);
        }
        return visitor.visitChildren(this);
    }
}
