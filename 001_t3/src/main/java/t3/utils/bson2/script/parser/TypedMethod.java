/*
 * Parse-tree node that offers its first token, a VarModifier, a DeclarationList and a FunctionBody
 * as the loop statement. A BaseVisitor is dispatched to visitTypedMethod, and any other visitor
 * walks the children.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.script.tree.FunctionBody;

/**
 * for (var declarations; condition; update) statement.
 */
public class TypedMethod extends ScriptRuleContext {

    public TerminalNode forKeyword() {
        return firstToken();
    }

    /**
     * Looked up by type, so this is null when no VarModifier child exists.
     */
    public VarModifier varModifier() {
        return getRuleContext(VarModifier.class, 0);
    }

    public DeclarationList declarationList() {
        return getRuleContext(DeclarationList.class, 0);
    }

    public FunctionBody statement() {
        return getRuleContext(FunctionBody.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitTypedMethod(this);
        }
        return visitor.visitChildren(this);
    }
}
