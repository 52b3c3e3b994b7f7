/*
 * Parse-tree node for a call. getTarget returns the first Argument child and getArguments the
 * first ArgumentList child, each null when absent; callee and argumentList are aliases.
 * ParseTreeUtils.arguments turns a missing list into an empty one.
 */
package t3.utils.bson2.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.bson2.script.parser.Argument;
import t3.utils.bson2.script.parser.ArgumentList;
import t3.utils.bson2.script.parser.BaseVisitor;

/**
 * A call: target(arguments).
 */
public class CallNode extends Argument {

    public Argument getTarget() {
        return getRuleContext(Argument.class, 0);
    }

    public ArgumentList getArguments() {
        return getRuleContext(ArgumentList.class, 0);
    }

    /** The called expression, same as {@link #getTarget()}. */
    public Argument callee() {
        return getTarget();
    }

    /** The arguments, same as {@link #getArguments()}. */
    public ArgumentList argumentList() {
        return getArguments();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // BaseVisitor subclasses get visitCall; other ANTLR visitors just walk the children.
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitCall(this);
        }
        return visitor.visitChildren(this);
    }
}
