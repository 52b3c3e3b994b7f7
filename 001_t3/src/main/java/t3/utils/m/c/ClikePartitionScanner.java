/*
 * Splits C-like text into comment and string partitions, and whatever no rule matches stays in the
 * default content type. Each token carries the content-type string that ClikeConfiguration uses as
 * its key.
 */
package t3.utils.m.c;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

import t3.utils.editor.PartitionScanner;

/**
 * The partition scanner for any C-like language.
 */
public class ClikePartitionScanner extends PartitionScanner {

    /** The multiline comment partition code. */
    public final static String MULTILINE_COMMENT = "__multiline_comment";
    /** The single line comment partition code. */
    public final static String SINGLELINE_COMMENT = "__singleline_comment";
    /** The closed string code. */
    public final static String STRING_CLOSED = "__string_closed";

    public ClikePartitionScanner() {
        final Token multilineComment = new Token(MULTILINE_COMMENT);
        final Token singlelineComment = new Token(SINGLELINE_COMMENT);
        final Token stringToken = new Token(STRING_CLOSED);

        final List list = new ArrayList<>();

        list.add(new SingleLineRule("\"", "\"", stringToken, '\\'));
        list.add(new SingleLineRule("'", "'", stringToken, '\\'));
        list.add(new EndOfLineRule("//", singlelineComment));

        // An escape of (char) 0 means there is no escape character, and the final true lets an
        // unclosed block comment run to the end of the document.
        list.add(new MultiLineRule("/*", "*/", multilineComment, (char) 0, true));

        final IPredicateRule[] rules = new IPredicateRule[list.size()];
        list.toArray(rules);

        this.setPredicateRules(rules);
    }
}
