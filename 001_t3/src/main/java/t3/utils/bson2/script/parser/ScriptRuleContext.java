package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Base of the parse tree nodes built by {@link ScriptParseResult}.
 */
public abstract class ScriptRuleContext extends ParserRuleContext {

    /** The first child when it is a token (usually the node's keyword), else null. */
    protected TerminalNode firstToken() {
        ParseTree child = getChildCount() > 0 ? getChild(0) : null;
        return child instanceof TerminalNode ? (TerminalNode) child : null;
    }

    /** The child at the given position when it has the given type, else null. */
    protected <C> C childAt(int i, Class<C> type) {
        ParseTree child = i < getChildCount() ? getChild(i) : null;
        return type.isInstance(child) ? type.cast(child) : null;
    }

    /** The child right after the first token of the given type, when it has the given type. */
    protected <C> C childAfter(int tokenType, Class<C> type) {
        // Stops before the last child so a matching token always has a following child; a match in
        // last position gives null.
        for (int i = 0; i < getChildCount() - 1; i++) {
            ParseTree child = getChild(i);
            // Only the first token of that type counts; later ones are never examined.
            if (child instanceof TerminalNode && ((TerminalNode) child).getSymbol().getType() == tokenType) {
                return childAt(i + 1, type);
            }
        }
        return null;
    }
}
