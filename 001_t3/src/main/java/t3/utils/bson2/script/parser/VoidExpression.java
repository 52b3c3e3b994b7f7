/*
 * Argument node whose one operand is the first Argument child. accept calls visitVoidExpression on
 * a BaseVisitor and otherwise lets the visitor walk the children.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * void operand.
 */
public class VoidExpression extends Argument {

    public Argument expression() {
        return getRuleContext(Argument.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitVoidExpression(this);
        }
        return visitor.visitChildren(this);
    }
}
