package t3.utils.editor.rules;

import java.util.Collection;

import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.WordRule;

/**
 * Word rule that gives the listed keywords the keyword token and every other identifier the default
 * token.
 */
public class KeywordRule extends WordRule {

	public KeywordRule(Collection<String> keywords, boolean ignoreCase, IToken defaultToken, IToken keywordToken) {
		// Words are read by Java identifier rules, so '_' and '$' belong to a word and digits may
		// follow the first character.
		super(new IdentifierDetector(), defaultToken, ignoreCase);

		// A keyword that holds any other character, such as "is-a", can never match, because the
		// detector ends the word at that character.
		for (String keyword : keywords) {
			addWord(keyword, keywordToken);
		}
	}

	static class IdentifierDetector implements IWordDetector {
		@Override
		public boolean isWordStart(char c) {
			return Character.isJavaIdentifierStart(c);
		}

		@Override
		public boolean isWordPart(char c) {
			return Character.isJavaIdentifierPart(c);
		}
	}
}
