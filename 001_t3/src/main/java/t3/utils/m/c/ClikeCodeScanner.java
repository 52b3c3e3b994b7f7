/*
 * Colours C-like source text for the editor. Numbers, the listed keywords and the single-character
 * delimiters each get their own token, and everything else gets the identifier token. The
 * constructor builds the four tokens from theme entries and registers the rules in the order they
 * are tried.
 */
package t3.utils.m.c;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;
import t3.utils.editor.rules.KeywordRule;

/**
 * The scanner for the default content type of C-like code: keywords, numbers and delimiters.
 */
class ClikeCodeScanner extends RuleBasedScanner {
    /**
     * Keywords of the C-like languages the code is generated in.
     */
    private static final String[] KEYWORDS = {
            "abstract", "as", "break", "case", "catch", "class", "const", "continue", "default",
            "do", "else", "extends", "false", "finally", "for", "foreach", "function", "if",
            "implements", "import", "in", "interface", "namespace", "new", "null", "private",
            "protected", "public", "return", "static", "switch", "this", "throw", "true", "try",
            "using", "var", "void", "while", "bool", "int", "long", "double", "string", "object",
            "echo", "array"
    };

    /**
     * Each of these characters forms a delimiter token on its own; any other character is left to
     * the later fallback.
     */
    private static final String DELIMITERS = "{}:[],();";

    public ClikeCodeScanner() {
        final Token defaultToken = new Token(new TextAttribute(Theme.a("editor.identifier",
                Display.getDefault().getSystemColor(SWT.COLOR_BLACK))));
        final Token keywordToken = new Token(new TextAttribute(Theme.a("editor.js-keyword",
                Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE))));
        final Token delimiterToken = new Token(new TextAttribute(Theme.a("editor.editor-keyword",
                Display.getDefault().getSystemColor(SWT.COLOR_DARK_RED)), null, SWT.BOLD));
        final Token numberToken = new Token(new TextAttribute(Theme.a("editor.number",
                Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE))));

        // A character that no rule matches is returned with this token, so plain text is coloured
        // as identifiers.
        this.setDefaultReturnToken(defaultToken);

        final List<IRule> list = new ArrayList<>();

        // Rules are tried in list order at each position, so a number is recognised before the
        // keyword rule sees the text.
        list.add(new NumberRule(numberToken));
        list.add(new KeywordRule(Arrays.asList(KEYWORDS), false, defaultToken, keywordToken));
        list.add(scanner -> {
            int c = scanner.read();
            // At end of input read gives -1, which indexOf never finds, so end of input also falls
            // through to unread.
            if (DELIMITERS.indexOf(c) >= 0) return delimiterToken;

            // Pushing the character back leaves the position unchanged for the default token when
            // nothing matched.
            scanner.unread();
            return Token.UNDEFINED;
        });

        this.setRules(list.toArray(new IRule[0]));
    }
}
