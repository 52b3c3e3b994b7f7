/*
 * A parse-tree node whose name is carried by its first token. It dispatches to visitDbReference
 * when the visitor is a BaseVisitor, and any other visitor only walks its children through the
 * generic visitChildren.
 */
package t3.utils.shell.script.tree;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.bson2.script.parser.Argument;
import t3.utils.bson2.script.parser.BaseVisitor;

/**
 * A name standing for a value: an identifier, this or super.
 */
public class DbReferenceContext extends Argument {

    public TerminalNode getName() {
        return firstToken();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitDbReference(this);
        }
        return visitor.visitChildren(this);
    }
}
