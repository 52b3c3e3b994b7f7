package t3.utils.bson2.parser.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;

import t3.utils.bson2.script.parser.Argument;
import t3.utils.bson2.script.parser.MemberAccess;

/**
 * Reads call arguments, array elements, object properties and source text from parse trees.
 */
public final class ParseTreeUtils {

    private ParseTreeUtils() {
    }

    /** The argument expressions of a call, empty when it has none. */
    public static List<Argument> arguments(CallNode call) {
        // A call without an argument list gives an immutable empty list.
        if (call.getArguments() == null) {
            return Collections.emptyList();
        }
        return call.getArguments().getItems();
    }

    /** The elements of an array literal (expressions and spread elements), without the holes. */
    public static List<ParserRuleContext> elements(ArrayLiteral array) {
        List<ParserRuleContext> result = new ArrayList<>();
        // Only rule nodes are kept. Bracket and comma tokens are dropped, so [1,,2] yields two
        // elements and the hole leaves no entry.
        for (int i = 0; i < array.getChildCount(); i++) {
            ParseTree child = array.getChild(i);
            if (child instanceof ParserRuleContext) {
                result.add((ParserRuleContext) child);
            }
        }
        return result;
    }

    /** The "name: value" properties of an object literal, in source order; value texts come from the script. */
    public static List<PropertyEntry> properties(ObjectLiteral object, String script) {
        List<PropertyEntry> result = new ArrayList<>();
        // Only MemberAccess children count as properties. Other property forms are not returned.
        for (MemberAccess property : object.getRuleContexts(MemberAccess.class)) {
            result.add(new PropertyEntry(property.propertyName().getText(), text(property.expression(), script),
                    property));
        }
        return result;
    }

    /**
     * The source text of a node, white space and comments included, taken from the script. Null for
     * a null node.
     */
    public static String text(ParserRuleContext ctx, String script) {
        if (ctx == null || ctx.start == null) {
            return null;
        }
        int start = ctx.start.getStartIndex();
        // A node without a stop token gets -1, which the next check turns into empty text.
        int stop = ctx.stop == null ? -1 : ctx.stop.getStopIndex();
        // The stop index precedes the start when a rule matched no tokens. The result is then
        // empty text, not null.
        if (stop < start) {
            return "";
        }
        // The given script is sliced when it covers the node, e.g. start 4 and stop 9 give
        // substring(4, 10), six characters. Otherwise the token stream's input is used.
        if (script != null && stop < script.length()) {
            return script.substring(start, stop + 1);
        }
        return ctx.start.getInputStream().getText(Interval.of(start, stop));
    }

    /** The source text of a node, taken from the text the tokens were read from. */
    public static String text(ParserRuleContext ctx) {
        if (ctx == null || ctx.start == null) {
            return null;
        }
        int start = ctx.start.getStartIndex();
        int stop = ctx.stop == null ? -1 : ctx.stop.getStopIndex();
        if (stop < start) {
            return "";
        }
        // Same as the two-argument form with no script.
        return ctx.start.getInputStream().getText(Interval.of(start, stop));
    }
}
