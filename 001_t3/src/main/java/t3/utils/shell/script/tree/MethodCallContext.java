/*
 * A dot access node: the first Argument child is the object accessed and the first
 * StringArgumentContext child is the member name, so both parts are found by type, not by
 * position. BaseVisitor visitors handle it in visitMethodCall.
 */
package t3.utils.shell.script.tree;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.bson2.script.parser.Argument;
import t3.utils.bson2.script.parser.BaseVisitor;

/**
 * Member access with a dot: target.name.
 */
public class MethodCallContext extends Argument {

    public Argument getTarget() {
        return getRuleContext(Argument.class, 0);
    }

    public StringArgumentContext getMethodName() {
        return getRuleContext(StringArgumentContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitMethodCall(this);
        }
        return visitor.visitChildren(this);
    }
}
