package t3.utils.shell.grammar.generated;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.bson2.script.parser.ModuleNode;

/**
 * Listener over parsed scripts, for use with a ParseTreeWalker. All methods do nothing unless
 * overridden; statements (source elements) are announced through enterStatement and exitStatement.
 */
public class ErrorNodeVisitor implements ParseTreeListener {

    /**
     * This is not a ParseTreeListener method, so only code that knows this class calls it.
     */
    public void enterStatement(ModuleNode ctx) {
    }

    public void exitStatement(ModuleNode ctx) {
    }

    @Override
    public void visitTerminal(TerminalNode node) {
    }

    /**
     * Error nodes are ignored unless a subclass overrides this; the walk goes on past them.
     */
    @Override
    public void visitErrorNode(ErrorNode node) {
    }

    @Override
    public void enterEveryRule(ParserRuleContext ctx) {
    }

    @Override
    public void exitEveryRule(ParserRuleContext ctx) {
    }
}
