package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Object literal; its children are the braces, the properties and the commas.
 */
public class BracedBlock extends Argument {

    /**
     * No typed accessors exist, so properties are read by walking the children and skipping brace
     * and comma tokens.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitBracedBlock(this);
        }
        return visitor.visitChildren(this);
    }
}
