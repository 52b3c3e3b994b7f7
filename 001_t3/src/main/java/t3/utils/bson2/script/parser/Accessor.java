/*
 * Parse-tree node for a for-in/for-of loop. Each accessor looks up the first child of its kind and
 * returns null when there is none: the declaration modifier and declarator, the In token, an
 * Identifier token, the iterated ExpressionList and the FunctionBody loop body.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.script.tree.ExpressionList;
import t3.utils.shell.script.tree.FunctionBody;

/**
 * for (var declaration in/of expressions) statement.
 */
public class Accessor extends ScriptRuleContext {

    public TerminalNode forKeyword() {
        return firstToken();
    }

    public VarModifier varModifier() {
        return getRuleContext(VarModifier.class, 0);
    }

    public Declarator declarator() {
        return getRuleContext(Declarator.class, 0);
    }

    public TerminalNode inKeyword() {
        return getToken(ScriptLexer.In, 0);
    }

    public TerminalNode identifier() {
        return getToken(ScriptLexer.Identifier, 0);
    }

    public ExpressionList expressionList() {
        return getRuleContext(ExpressionList.class, 0);
    }

    public FunctionBody statement() {
        return getRuleContext(FunctionBody.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // BaseVisitor subclasses get the typed visitAccessor callback; other visitors only walk
        // the children.
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitAccessor(this);
        }
        return visitor.visitChildren(this);
    }
}
