/*
 * Colors plain Python code by trying an ordered list of rules at each position. The first rule
 * that returns a token decides the color, and text that no rule claims gets the identifier color.
 * Strings, "--" comments, numbers, keywords and single delimiter characters each get their own
 * token.
 */
package t3.utils.m.d;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;
import t3.utils.editor.rules.KeywordRule;

/**
 * The scanner for the default content type of Python code.
 */
class PythonCodeScanner extends RuleBasedScanner {
    /**
     * The Python keywords.
     */
    private static final String[] PYTHON_KEYWORDS = {
            "False", "None", "True",
            "and", "as", "assert", "break", "class",
            "continue", "def", "del", "elif", "else", "except",
            "finally", "for", "from", "global", "if", "import",
            "in", "is", "lambda", "nonlocal", "not", "or", "pass",
            "raise", "return", "try", "while", "with", "yield"
    };

    /**
     * The delimiter characters for Python
     */
    private static final String DELIMITERS = "{}:[],();";

    /**
     * The list of Java primitive types.
     */
    private static String[] JAVA_TYPES = {
            "void",
            "boolean",
            "char",
            "byte",
            "short",
            "int",
            "long",
            "float",
            "double",
    };

    /**
     * The list of Java literals.
     */
    private static String[] LITERALS = {
            "false",
            "null",
            "true",
    };


    public PythonCodeScanner() {
        final Token defaultToken = new Token(new TextAttribute(Theme.a("editor.identifier",
                Display.getDefault().getSystemColor(SWT.COLOR_BLACK))));
        final Token singlelineComment = new Token(new TextAttribute(Theme.a("editor.comment",
                Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN))));
        final Token jsKeyword = new Token(new TextAttribute(Theme.a("editor.js-keyword",
                Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE))));
        // Only this token passes SWT.BOLD as its style, with no background color, so delimiters
        // render in bold.
        final Token editorKeyword = new Token(new TextAttribute(Theme.a("editor.editor-keyword",
                Display.getDefault().getSystemColor(SWT.COLOR_DARK_RED)), null, SWT.BOLD));
        final Token stringToken = new Token(new TextAttribute(Theme.a("editor.string",
                Display.getDefault().getSystemColor(SWT.COLOR_DARK_YELLOW))));
        final Token numberToken = new Token(new TextAttribute(Theme.a("editor.number",
                Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE))));

        // Returned for each character that no rule matches, one character at a time.
        this.setDefaultReturnToken(defaultToken);

        final List list = new ArrayList<>();

        // Quoted strings are tried first so that a "--" or a delimiter inside a literal stays part
        // of the string. A backslash escapes the closing quote, and the match must end on the same
        // line.
        list.add(new SingleLineRule("\"", "\"", stringToken, '\\'));
        list.add(new SingleLineRule("'", "'", stringToken, '\\'));
        list.add(new EndOfLineRule("--", singlelineComment));

        list.add(new NumberRule(numberToken));

        // KeywordRule receives the keyword list together with the default and keyword tokens.
        list.add(new KeywordRule(Arrays.asList(PYTHON_KEYWORDS), false, defaultToken, jsKeyword));

        // As the last rule, this reads one character and claims it only if DELIMITERS lists it.
        // For example, "(" becomes a bold editorKeyword token, while "x" is rejected.
        list.add((IRule) scanner -> {
            int codePoint = scanner.read();
            if (DELIMITERS.indexOf(codePoint) >= 0) return editorKeyword;

            // Unreading puts a non-delimiter back so the scanner's default path consumes it;
            // without this step the character would be skipped and left uncolored. At end of input
            // read() returns -1, which indexOf never finds, so EOF also takes this path.
            scanner.unread();
            return Token.UNDEFINED;
        });

        final IRule[] rules = (IRule[]) list.toArray(new IRule[0]);
        this.setRules(rules);
    }
}
