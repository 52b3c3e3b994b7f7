package t3.utils.shell.script.tree;

import java.util.List;

import t3.utils.bson2.script.parser.AdditiveExpression;
import t3.utils.bson2.script.parser.Argument;

/**
 * An additive expression, as the parser creates it.
 */
public class AdditiveExpressionContext extends AdditiveExpression {

    /** The two operands. */
    public List<Argument> getItems() {
        // The Argument children in tree order, left operand first.
        return getRuleContexts(Argument.class);
    }
}
