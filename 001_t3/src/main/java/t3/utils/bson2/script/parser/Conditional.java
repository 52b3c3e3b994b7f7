/*
 * Tree node for a conditional expression, dispatched to visitConditional by BaseVisitor.
 */
package t3.utils.bson2.script.parser;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * condition ? value : value.
 */
public class Conditional extends Argument {

    /**
     * Holds the Argument children in source order without the ? and : tokens, so condition,
     * then-value and else-value sit at 0, 1 and 2.
     */
    public List<Argument> expressions() {
        return getRuleContexts(Argument.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitConditional(this);
        }
        return visitor.visitChildren(this);
    }
}
