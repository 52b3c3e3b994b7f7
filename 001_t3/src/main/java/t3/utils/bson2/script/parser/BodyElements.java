/*
 * Tree node wrapping a function body, whose single accessor reaches the Program child that holds
 * the body's elements.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * The source elements of a function body.
 */
public class BodyElements extends ScriptRuleContext {

    public Program program() {
        return getRuleContext(Program.class, 0);
    }

    /**
     * A BaseVisitor gets visitBodyElements; any other visitor falls back to visitChildren and so
     * walks on into the Program child.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitBodyElements(this);
        }
        return visitor.visitChildren(this);
    }
}
