package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Root of a parsed script: the program followed by the end of input.
 */
public class ParseContext extends ScriptRuleContext {

    public Program program() {
        return getRuleContext(Program.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            // Root of the tree: a BaseVisitor gets visitScript, any other visitor walks the
            // children.
            return ((BaseVisitor<? extends T>) visitor).visitScript(this);
        }
        return visitor.visitChildren(this);
    }
}
