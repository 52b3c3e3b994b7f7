/*
 * Handles double-clicks in a text viewer: when the caret sits just inside a bracket or quote pair
 * it selects the text between them, and otherwise it selects the run of Java identifier characters
 * around the caret. doubleClicked stores the caret and the viewer in fields. The matching and
 * word-scanning helpers then write startOffset and endOffset, which the selecting methods read, so
 * the helpers only work after those fields are set. Both kinds of result hold the outer bounds
 * (the brackets themselves, or the characters just outside the word), which is why a range is
 * selected from +1 with length minus one.
 */
package t3.utils.m.console;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

public class BracketDoubleClickStrategy implements ITextDoubleClickStrategy {
	protected ITextViewer viewer;
	protected int caretOffset, startOffset, endOffset;
	/**
	 * Opening and closing characters alternate, so an opening sits at an even index and its
	 * partner at the next odd one; the double quote appears as both.
	 */
	protected static char[] BRACKET_PAIRS = {'{','}','(',')','[',']','"','"'};

	/**
	 * @see ITextDoubleClickStrategy#doubleClicked
	 */
	@Override
	public void doubleClicked(ITextViewer viewer) {
		caretOffset = viewer.getSelectedRange().x;
		if (caretOffset < 0) {
			return;
		}
		// Stored before any helper runs, since they all read this field rather than take the
		// viewer as an argument.
		this.viewer = viewer;

		if (!trySelectBrackets()) {
			selectWord();
		}
	}

	/**
	 * Finds the matching bracket pair when the caret is right after an opening
	 * bracket or right before a closing bracket, and marks its offsets.
	 * 
	 * @return true if a matching pair was found.
	 */
	protected boolean matchBracketAroundCaret() {
		// Both default to the array length, so if only an opening is found l1 is smaller and the
		// forward search runs, while if only a closing is found startOffset stays -1 and the
		// backward search runs.
		int l1 = BRACKET_PAIRS.length;
		int l2 = BRACKET_PAIRS.length;
		startOffset = endOffset = -1;
		try {
			IDocument doc = viewer.getDocument();
			//bracket type at caret pos
			char ch1 = doc.getChar(caretOffset - 1);
			char ch2 = doc.getChar(caretOffset);
			for (int i = 0; i < BRACKET_PAIRS.length; i += 2) {
				if (ch1 == BRACKET_PAIRS[i]) {
					startOffset = caretOffset - 1;
					l1 = i;
				}
			}
			for (int i = 1; i < BRACKET_PAIRS.length; i += 2) {
				if (ch2 == BRACKET_PAIRS[i]) {
					endOffset = caretOffset;
					l2 = i;
				}
			}
			// When both sides match, the lower index wins: '(' before the caret (index 2) and '}'
			// after it (index 1) take the backward search for '{'.
			if (startOffset > -1 && (l1 < l2)) {
				//search forward
				endOffset = findClosingBracket(startOffset, ch1, BRACKET_PAIRS[l1 + 1], doc);
				if (endOffset > -1) {
					return true;
				}
				else {
					startOffset = -1;
					return false;
				}
			}

			else if (endOffset > -1) {
				//search backward
				startOffset = findOpeningBracket(endOffset, BRACKET_PAIRS[l2 - 1], ch2, doc);
				if (startOffset > -1) {
					return true;
				}
				else {
					endOffset = -1;
					return false;
				}
			}
		}
		catch (BadLocationException e) {
			return false;
		}
		return false;
	}

	/**
	 * @return true if a word was found at caret position.
	 */
	protected boolean selectWordAtCaret() {
		IDocument doc = viewer.getDocument();
		try {
			int pos = caretOffset;
			char c;
			while (pos >= 0) {
				c = doc.getChar(pos);
				if (!Character.isJavaIdentifierPart(c)) {
					break;
				}
				--pos;
			}
			startOffset = pos;

			pos = caretOffset;
			int length = doc.getLength();
			while (pos < length) {
				c = doc.getChar(pos);
				if (!Character.isJavaIdentifierPart(c)) {
					break;
				}
				++pos;
			}
			endOffset = pos;
			return true;
		}
		catch (BadLocationException x) {
		}

		return false;
	}

	/**
	 * Starts at depth one for the bracket at the given offset and scans forward; for the quote the
	 * c != closingCh guard keeps it from counting as an opening, so the next quote closes it. For
	 * "(a(b))" from 0 the depth reaches zero at index 5, and s - 1 undoes the final increment.
	 */
	protected int findClosingBracket(int caretOffset, char openingCh, char closingCh, IDocument doc)
			throws BadLocationException {
		int stack = 1;
		int s = caretOffset + 1;
		int length = doc.getLength();
		while (s < length && stack > 0) {
			char c = doc.getChar(s);
			if (c == openingCh && c != closingCh) {
				stack++;
			}
			else if (c == closingCh) {
				stack--;
			}
			s++;
		}
		if (stack == 0)
			return s - 1;
		else
			return -1;
	}

	/**
	 * Mirror of findClosingBracket scanning backward; s + 1 undoes the last decrement, and -1
	 * means the document start was reached unbalanced.
	 */
	protected int findOpeningBracket(int caretOffset, char openingCh, char closingCh, IDocument doc)
			throws BadLocationException {
		int stack = 1;
		int s = caretOffset - 1;
		while (s >= 0 && stack > 0) {
			char c = doc.getChar(s);
			if (c == closingCh && c != openingCh) {
				stack++;
			}
			else if (c == openingCh) {
				stack--;
			}
			s--;
		}
		if (stack == 0)
			return s + 1;
		else
			return -1;
	}

	protected boolean trySelectBrackets() {
		if (matchBracketAroundCaret()) {
			if (startOffset == endOffset) {
				viewer.setSelectedRange(startOffset, 0);
			}
			else {
				// Selects only the inside: for "(ab)" with bounds 0 and 3 this is offset 1, length
				// 2.
				viewer.setSelectedRange(startOffset + 1, endOffset - startOffset - 1);
			}
			return true;
		}
		return false;
	}

	protected void selectWord() {
		if (selectWordAtCaret()) {
			// Equal bounds mean the character at the caret is not an identifier part, so the caret
			// stays there with an empty selection.
			if (startOffset == endOffset) {
				viewer.setSelectedRange(startOffset, 0);
			}
			else {
				viewer.setSelectedRange(startOffset + 1, endOffset - startOffset - 1);
			}
		}
	}
}
