package t3.utils.shell2;

import java.util.List;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ErrorNode;

import t3.utils.m.console.ErrorEntry;
import t3.utils.shell.grammar.generated.ErrorNodeVisitor;

/**
 * Gathers error nodes in an antlr4 parse tree for later analysis
 */
class ErrorNodeCollector extends ErrorNodeVisitor {
	final List errors;
	
	/**
	 * Constructor
	 * @param errors list where encountered errors must be stored
	 */
	ErrorNodeCollector(List errors) {
		this.errors = errors;
	}
	
	@Override
	public void visitErrorNode(ErrorNode node) {
		Token token = node.getSymbol();
		
		int line = token.getLine();
		int column = token.getCharPositionInLine();
		
		int startIdx = token.getStartIndex();
		int stopIdx = token.getStopIndex();
		
		int length = 1;
		// Tokens without a valid range (negative start, or stop before start) get length 1. Start
		// 4, stop 6 gives length 3.
		if (startIdx>=0 && stopIdx>=startIdx) {
			length = stopIdx-startIdx+1;
		}
		
		// Converts the line to 0-based, matching SyntaxErrorCollector.
		errors.add(new ErrorEntry(line-1, column, length, node.getText()));
	}
}
