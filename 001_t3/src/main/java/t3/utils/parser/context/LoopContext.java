/*
 * Parse tree node for the loop rule, holding while and do keyword tokens plus statement, loop body
 * and condition child rules. Each of these is fetched as the first child of its type, or null.
 * Walkers and visitors reach the node through enterLoop, exitLoop and visitLoop when they
 * implement the grammar's listener or visitor interface.
 */
package t3.utils.parser.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class LoopContext extends ParserRuleContext {
    public TerminalNode getKeywordWhile() {
        return this.getToken(61, 0);
    }

    public TerminalNode getKeywordDo() {
        return this.getToken(77, 0);
    }

    public StatementContext getStatement() {
        return (StatementContext) this.getRuleContext(StatementContext.class, 0);
    }

    public LoopBodyContext getBody() {
        return (LoopBodyContext) this.getRuleContext(LoopBodyContext.class, 0);
    }

    public ConditionContext getCondition() {
        return (ConditionContext) this.getRuleContext(ConditionContext.class, 0);
    }

    public LoopContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        // Index of this rule in the parser's rule tables.
        return 17;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) ((GrammarListener) listener).enterLoop(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) ((GrammarListener) listener).exitLoop(this);
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Other visitors fall back to visitChildren, so the loop's children are still visited.
        if (visitor instanceof GrammarVisitor) return ((GrammarVisitor<? extends T>) visitor).visitLoop(this);
        else return visitor.visitChildren(this);
    }
}
