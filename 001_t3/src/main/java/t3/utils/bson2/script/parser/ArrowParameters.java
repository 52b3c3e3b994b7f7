/*
 * Parse-tree node for an arrow function's parenthesised parameters. parameterList returns the
 * ParameterList child or null when there is none; accept sends BaseVisitor instances to
 * visitArrowParameters.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parenthesized parameters of an arrow function.
 */
public class ArrowParameters extends ScriptRuleContext {

    public ParameterList parameterList() {
        return getRuleContext(ParameterList.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitArrowParameters(this);
        }
        return visitor.visitChildren(this);
    }
}
