/*
 * Parse-tree node for a formal parameter list. It exposes either the simple parameters and the
 * rest parameter, or a single destructuring pattern, and sends visitors to visitParameterList.
 */
package t3.utils.bson2.script.parser;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.bson2.parser.tree.ArrayLiteral;

/**
 * Formal parameters: names with optional defaults and a rest parameter, or one destructuring pattern.
 */
public class ParameterList extends ScriptRuleContext {

    public List<Parameter> parameters() {
        return getRuleContexts(Parameter.class);
    }

    /**
     * The rest parameter is held as a TypeAnnotation child, and the first one found is returned.
     */
    public TypeAnnotation restParameter() {
        return getRuleContext(TypeAnnotation.class, 0);
    }

    public ArrayLiteral arrayLiteral() {
        // Both pattern accessors look only at child position 0 via childAt, unlike parameters(),
        // which collects every Parameter child wherever it sits.
        return childAt(0, ArrayLiteral.class);
    }

    public BracedBlock bracedBlock() {
        return childAt(0, BracedBlock.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitParameterList(this);
        }
        return visitor.visitChildren(this);
    }
}
