/*
 * Parse tree node for the wrapper rule, whose only typed getter returns its first factor child.
 * The hooks dispatch to enterWrapper, exitWrapper and visitWrapper. Other listeners get no
 * callback, and other visitors fall back to visiting the children.
 */
package t3.utils.parser.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class WrapperContext extends ParserRuleContext {
    public FactorContext getFactor() {
        // Returns null when the node has no factor child.
        return (FactorContext) this.getRuleContext(FactorContext.class, 0);
    }

    public WrapperContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        return 76;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) ((GrammarListener) listener).enterWrapper(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) ((GrammarListener) listener).exitWrapper(this);
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof GrammarVisitor) return ((GrammarVisitor<? extends T>) visitor).visitWrapper(this);
        else return visitor.visitChildren(this);
    }
}
