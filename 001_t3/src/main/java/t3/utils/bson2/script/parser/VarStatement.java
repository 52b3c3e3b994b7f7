/*
 * Statement node combining a VarModifier, a DeclarationList and a StatementEnd, each fetched as
 * the first child of its type, so an absent part yields null. A BaseVisitor gets
 * visitVarStatement, other visitors walk the children.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * var/let/const declaration statement.
 */
public class VarStatement extends ScriptRuleContext {

    public VarModifier varModifier() {
        return getRuleContext(VarModifier.class, 0);
    }

    public DeclarationList declarationList() {
        return getRuleContext(DeclarationList.class, 0);
    }

    public StatementEnd statementEnd() {
        return getRuleContext(StatementEnd.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitVarStatement(this);
        }
        return visitor.visitChildren(this);
    }
}
