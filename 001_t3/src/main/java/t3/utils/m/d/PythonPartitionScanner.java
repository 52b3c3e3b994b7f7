package t3.utils.m.d;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

import t3.utils.editor.PartitionScanner;

/**
 * This is the partition scanner for the Python language.
 */
public class PythonPartitionScanner extends PartitionScanner {

    /** The multiline comment partition code. */
    public final static String MULTILINE_COMMENT = "__multiline_comment";

    /** The single line comment partition code. */
    public final static String SINGLELINE_COMMENT = "__singleline_comment";

    /** The closed string code. */
    public final static String STRING_CLOSED = "__string_closed";

    /** The JSON blob code. */
    public final static String JSON = "__json";

    /** The list of partition types. */
    public final static String[] PARTITION_TYPES = {
            MULTILINE_COMMENT, SINGLELINE_COMMENT, STRING_CLOSED, JSON,
    };

    public PythonPartitionScanner() {
        final Token multilineComment = new Token(MULTILINE_COMMENT);
        final Token singlelineComment = new Token(SINGLELINE_COMMENT);
        final Token stringToken = new Token(STRING_CLOSED);

        final List list = new ArrayList<>();

        // Both quote forms produce the same string partition.
        list.add(new SingleLineRule("\"", "\"", stringToken, '\\'));
        list.add(new SingleLineRule("'", "'", stringToken, '\\'));
        // A hash starts a comment that runs to the end of the line.
        list.add(new EndOfLineRule("#", singlelineComment));

        // Block comments use the slash-star form and run to the end of the document if not closed.
        list.add(new MultiLineRule("/*", "*/", multilineComment, (char) 0, true));

        final IPredicateRule[] rules = new IPredicateRule[list.size()];
        list.toArray(rules);

        // No rule produces the JSON type, so no text is partitioned as it.
        this.setPredicateRules(rules);
    }
}
