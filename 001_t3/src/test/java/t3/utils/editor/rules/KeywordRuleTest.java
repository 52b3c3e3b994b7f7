/*
 * Checks that a KeywordRule run by a JFace RuleBasedScanner returns the keyword token for a listed
 * word and the word token for any other word. It matches whole words, so "variable" is not read as
 * "var" followed by more text.
 */
package t3.utils.editor.rules;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.junit.jupiter.api.Test;

class KeywordRuleTest {

    @Test
    void keywordsGetTheKeywordTokenAndOtherWordsTheDefault() {
        Token keyword = new Token("keyword");
        Token word = new Token("word");
        RuleBasedScanner scanner = new RuleBasedScanner();
        scanner.setRules(new IRule[] { new KeywordRule(List.of("var", "function"), false, word, keyword) });
        Document document = new Document("var variable");
        // The scan covers the whole document, from offset 0 to its length.
        scanner.setRange(document, 0, document.getLength());

        IToken first = scanner.nextToken();
        assertSame(keyword, first);
        // The rule does not match a space, so the scanner returns its own default token for it.
        scanner.nextToken(); // the space
        // "variable" begins with "var" but gets the word token, so the rule reads the entire word
        // before checking the list.
        assertSame(word, scanner.nextToken());
    }
}
