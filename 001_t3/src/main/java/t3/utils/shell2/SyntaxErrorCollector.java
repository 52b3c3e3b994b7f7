package t3.utils.shell2;

import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;

import t3.utils.m.console.ErrorEntry;

/**
 * Gathers syntax errors reported by an antlr4 parser for later analysis
 */
class SyntaxErrorCollector extends BaseErrorListener {
	final List errors;
	
	/**
	 * Constructor
	 * @param errors list where encountered errors must be stored
	 */
	SyntaxErrorCollector(List errors) {
		this.errors = errors;
	}
	
	@Override 
	public void syntaxError(Recognizer recognizer, Object offendingSymbol,
			int line, int charPositionInLine,
			String msg, RecognitionException e) {
		
		// At least 1, so an empty token text or a non-token symbol still marks one character.
		int length = 1;
		if (offendingSymbol instanceof Token) {
			length = Math.max(1, ((Token)offendingSymbol).getText().length());
		}
		
		// Lines are 1-based here and converted to 0-based; the column is already 0-based.
		errors.add(new ErrorEntry(line-1, charPositionInLine, length, msg));
	}
}
