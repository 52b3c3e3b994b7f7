/*
 * Expression node for a function literal collecting the leading token, an optional Identifier
 * name, the ParameterList and the BodyElements; BaseVisitor dispatch goes to
 * visitFunctionDefinition.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Function expression: function [name](params) {body}.
 */
public class FunctionDefinition extends Argument {

    public TerminalNode functionKeyword() {
        return firstToken();
    }

    /**
     * Null for an anonymous function, since no Identifier token is then a direct child.
     */
    public TerminalNode identifier() {
        return getToken(ScriptLexer.Identifier, 0);
    }

    /**
     * Null when no ParameterList child exists.
     */
    public ParameterList parameterList() {
        return getRuleContext(ParameterList.class, 0);
    }

    public BodyElements bodyElements() {
        return getRuleContext(BodyElements.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitFunctionDefinition(this);
        }
        return visitor.visitChildren(this);
    }
}
