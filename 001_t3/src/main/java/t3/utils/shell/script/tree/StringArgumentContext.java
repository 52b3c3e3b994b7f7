/*
 * A name node whose text is carried by its first token, which getName returns. BaseVisitor
 * visitors handle it in visitStringArgument, while other visitors only walk its children.
 */
package t3.utils.shell.script.tree;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.bson2.script.parser.BaseVisitor;
import t3.utils.bson2.script.parser.ScriptRuleContext;

/**
 * An identifier name: an identifier or a reserved word used as a name.
 */
public class StringArgumentContext extends ScriptRuleContext {

    public TerminalNode getName() {
        return firstToken();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitStringArgument(this);
        }
        return visitor.visitChildren(this);
    }
}
