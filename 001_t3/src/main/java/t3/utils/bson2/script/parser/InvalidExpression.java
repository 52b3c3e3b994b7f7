package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Stands where an expression was expected but none could be read; it holds the error node.
 */
public class InvalidExpression extends Argument {

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // A BaseVisitor gets its own callback; any other visitor falls back to visiting the
        // children, so the error node is still walked.
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitInvalidExpression(this);
        }
        return visitor.visitChildren(this);
    }
}
