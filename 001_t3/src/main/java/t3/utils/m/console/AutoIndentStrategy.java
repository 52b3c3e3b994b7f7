/*
 * Adjusts typed text in the editor. Inserting a line delimiter copies the leading whitespace of
 * the text before the caret, and adds one indent unit after an opening bracket. Typing a closing
 * bracket on a line that holds only whitespace removes up to one indent unit before it. Both cases
 * handle only pure insertions, where no text is replaced.
 */
package t3.utils.m.console;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextUtilities;
import org.pmw.tinylog.Logger;

/**
 * A new line keeps the indentation of the line before it, one level deeper after an opening
 * bracket; a closing bracket typed at the start of a line goes one level back.
 */
public class AutoIndentStrategy implements IAutoEditStrategy {

	/**
	 * One indent unit of tabWidth spaces, for example four spaces for a width of 4.
	 */
	private final String indent;

	public AutoIndentStrategy(int tabWidth) {
		this.indent = StringUtils.repeat(' ', tabWidth);
	}

	@Override
	public void customizeDocumentCommand(IDocument document, DocumentCommand command) {
		try {
			if (command.length == 0 && command.text != null
					&& TextUtilities.endsWith(document.getLegalLineDelimiters(), command.text) != -1) {
				indentNewLine(document, command);
			} else if (command.length == 0 && command.text != null && command.text.length() == 1
					&& "}])".indexOf(command.text.charAt(0)) >= 0) {
				unindentClosing(document, command);
			}
		} catch (BadLocationException e) {
			Logger.error(e);
		}
	}

	private void indentNewLine(IDocument document, DocumentCommand command) throws BadLocationException {
		if (command.offset == -1 || document.getLength() == 0) {
			return;
		}

		IRegion line = document.getLineInformationOfOffset(command.offset);
		// Only the part of the line before the caret counts, so a line split in its middle is
		// judged by its first half.
		String lineText = document.get(line.getOffset(), command.offset - line.getOffset());
		String leading = lineText.substring(0, lineText.length() - StringUtils.stripStart(lineText, null).length());
		String trimmed = lineText.trim();
		StringBuilder text = new StringBuilder(command.text).append(leading);

		// Example: after "  if (x) {" the new line starts with two spaces plus one unit.
		if (!trimmed.isEmpty() && "{[(".indexOf(trimmed.charAt(trimmed.length() - 1)) >= 0) {
			text.append(indent);
		}

		command.text = text.toString();
	}

	private void unindentClosing(IDocument document, DocumentCommand command) throws BadLocationException {
		IRegion line = document.getLineInformationOfOffset(command.offset);
		String before = document.get(line.getOffset(), command.offset - line.getOffset());

		// Only when nothing but spaces precede the bracket on its line.
		if (before.isEmpty() || !before.trim().isEmpty()) {
			return;
		}

		// Example with a unit of 4: six spaces before the bracket shrink to two, while two spaces
		// are removed entirely.
		int remove = Math.min(indent.length(), before.length());

		// Widening the command over the removed spaces makes the bracket replace them in a single
		// edit.
		command.offset -= remove;
		command.length = remove;
	}
}
