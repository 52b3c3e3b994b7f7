/*
 * Parse-tree node for a whole program body: elements() collects its ModuleNode children in child
 * order, and visitors are dispatched to visitProgram.
 */
package t3.utils.bson2.script.parser;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A sequence of source elements, each one a {@link ModuleNode}.
 */
public class Program extends ScriptRuleContext {

    public List<ModuleNode> elements() {
        return getRuleContexts(ModuleNode.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitProgram(this);
        }
        return visitor.visitChildren(this);
    }
}
