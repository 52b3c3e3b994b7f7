/*
 * Parse-tree node for a call's parenthesised arguments. expressions, getItems and arguments all
 * return the Argument children in source order, and argument(i) and get(i) return the i-th one.
 * ParseTreeUtils.arguments reads a call's arguments through getItems.
 */
package t3.utils.bson2.script.parser;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Call arguments in parentheses.
 */
public class ArgumentList extends ScriptRuleContext {

    public List<Argument> expressions() {
        return getRuleContexts(Argument.class);
    }

    public RestArgument restArgument() {
        return getRuleContext(RestArgument.class, 0);
    }

    /** The argument expressions, same as {@link #expressions()}. */
    public List<Argument> getItems() {
        return expressions();
    }

    /** The argument expressions, same as {@link #expressions()}. */
    public List<Argument> arguments() {
        return expressions();
    }

    public Argument argument(int i) {
        return getRuleContext(Argument.class, i);
    }

    /**
     * Like argument(i), this gives null for an index past the last argument rather than throwing.
     */
    public Argument get(int i) {
        return getRuleContext(Argument.class, i);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            // Dispatches to visitArguments, whose name differs from this class's name.
            return ((BaseVisitor<? extends T>) visitor).visitArguments(this);
        }
        return visitor.visitChildren(this);
    }
}
