package t3.utils.bson2.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.bson2.script.parser.Argument;
import t3.utils.bson2.script.parser.BaseVisitor;

/**
 * Array literal; its children are the brackets, the elements and the commas.
 */
public class ArrayLiteral extends Argument {

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Visitors that are not a BaseVisitor only walk the children and get no array-specific
        // callback.
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitArrayLiteral(this);
        }
        return visitor.visitChildren(this);
    }
}
