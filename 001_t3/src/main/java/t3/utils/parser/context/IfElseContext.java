/*
 * Parse tree node for the if-else rule, giving typed access to its keyword, punctuation, block,
 * expression and wrapper children. Each getter returns the first matching child token or rule
 * node, or null when the parsed input did not produce it. The listener and visitor hooks dispatch
 * to enterIfElse, exitIfElse and visitIfElse.
 */
package t3.utils.parser.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class IfElseContext extends ParserRuleContext {
    public TerminalNode getAssign() {
        // Only index 0 is queried, so if the rule yields two tokens of one type, later ones are
        // reachable only through the inherited getTokens.
        return this.getToken(52, 0);
    }

    public TerminalNode getRightParen() {
        return this.getToken(145, 0);
    }

    public BlockContext getBlock() {
        return (BlockContext) this.getRuleContext(BlockContext.class, 0);
    }

    public TerminalNode getSemicolon() {
        return this.getToken(35, 0);
    }

    public ExpressionContext getExpression() {
        return (ExpressionContext) this.getRuleContext(ExpressionContext.class, 0);
    }

    public TerminalNode getColon() {
        return this.getToken(82, 0);
    }

    public TerminalNode getIdentifier() {
        return this.getToken(104, 0);
    }

    public TerminalNode getDot() {
        return this.getToken(72, 0);
    }

    public WrapperContext getWrapper() {
        return (WrapperContext) this.getRuleContext(WrapperContext.class, 0);
    }

    public TerminalNode getKeywordIf() {
        return this.getToken(133, 0);
    }

    public TerminalNode getKeywordElse() {
        return this.getToken(134, 0);
    }

    public IfElseContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        // Identifies this node's rule within the parser's rule tables.
        return 15;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // A listener that is not a GrammarListener receives no callback for this node.
        if (listener instanceof GrammarListener) ((GrammarListener) listener).enterIfElse(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) ((GrammarListener) listener).exitIfElse(this);
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // A visitor that is not a GrammarVisitor simply visits the children.
        if (visitor instanceof GrammarVisitor) return ((GrammarVisitor<? extends T>) visitor).visitIfElse(this);
        else return visitor.visitChildren(this);
    }
}
