/*
 * Parse-tree node for an arrow function. Each accessor returns the first child of its kind or
 * null: an ArrowParameters child, an Identifier token, a Block, or an Argument expression. accept
 * sends BaseVisitor instances to visitArrowFunctionExpression and others to visitChildren.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Arrow function: parameters => body.
 */
public class ArrowFunctionExpression extends Argument {

    public ArrowParameters parameters() {
        return getRuleContext(ArrowParameters.class, 0);
    }

    public TerminalNode identifier() {
        return getToken(ScriptLexer.Identifier, 0);
    }

    public Block block() {
        return getRuleContext(Block.class, 0);
    }

    public Argument expression() {
        return getRuleContext(Argument.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitArrowFunctionExpression(this);
        }
        return visitor.visitChildren(this);
    }
}
