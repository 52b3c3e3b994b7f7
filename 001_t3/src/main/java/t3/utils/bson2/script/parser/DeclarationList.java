/*
 * Tree node for a comma-separated run of declarations, dispatched to visitDeclarationList.
 */
package t3.utils.bson2.script.parser;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Comma separated variable declarations.
 */
public class DeclarationList extends ScriptRuleContext {

    /**
     * Lists the Declarator children in source order, skipping comma tokens; for a, b = 1 it yields
     * two entries, and an empty list when there are no children.
     */
    public List<Declarator> declarators() {
        return getRuleContexts(Declarator.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitDeclarationList(this);
        }
        return visitor.visitChildren(this);
    }
}
