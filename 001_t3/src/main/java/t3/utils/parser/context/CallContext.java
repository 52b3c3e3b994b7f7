/*
 * Parse tree node for the call rule of an ANTLR grammar, exposing its tokens and child rule nodes
 * through typed getters. Token getters look up child terminals by fixed token type and index, and
 * rule getters look up children by context class and index. Each getter returns null when that
 * child is absent. enterRule, exitRule and accept route tree walkers and visitors to the grammar's
 * call callbacks.
 */
package t3.utils.parser.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class CallContext extends ParserRuleContext {
    public TerminalNode getLeftBrace() {
        // The integer arguments are token types from the grammar's vocabulary and must match the
        // lexer's token numbering.
        return this.getToken(52, 0);
    }

    public TerminalNode getRightBrace() {
        return this.getToken(146, 0);
    }

    public TerminalNode getKeywordFor() {
        return this.getToken(132, 0);
    }

    public TypeContext getType() {
        return (TypeContext) this.getRuleContext(TypeContext.class, 0);
    }

    public TerminalNode getIn() {
        return this.getToken(142, 0);
    }

    public ValueContext getValue() {
        return (ValueContext) this.getRuleContext(ValueContext.class, 0);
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

    public TerminalNode getLeftBracket() {
        return this.getToken(4, 0);
    }

    /**
     * The repeated-child getters count only children of the requested type, so getArgument(1) is
     * the second argument node regardless of any commas between.
     */
    public List<ArgumentContext> getArguments() {
        return this.getRuleContexts(ArgumentContext.class);
    }

    public ArgumentContext getArgument(int i) {
        return (ArgumentContext) this.getRuleContext(ArgumentContext.class, i);
    }

    public TerminalNode getRightBracket() {
        return this.getToken(5, 0);
    }

    public List<TerminalNode> getCommas() {
        return this.getTokens(6);
    }

    public TerminalNode getComma(int i) {
        return this.getToken(6, i);
    }

    public CallContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        // Identifies this node's rule within the parser's rule tables.
        return 16;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // Listeners that are not a GrammarListener get no callback for this node.
        if (listener instanceof GrammarListener) ((GrammarListener) listener).enterCall(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) ((GrammarListener) listener).exitCall(this);
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Visitors that are not a GrammarVisitor fall back to visiting the children.
        if (visitor instanceof GrammarVisitor) return ((GrammarVisitor<? extends T>) visitor).visitCall(this);
        else return visitor.visitChildren(this);
    }
}
