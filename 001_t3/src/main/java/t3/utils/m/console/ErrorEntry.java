package t3.utils.m.console;

/**
 * One error of a parsed text: a 0-based line, the 0-based column in that line, the length of the
 * marked text and the message.
 */
public class ErrorEntry {
	private final int line;
	private final int column;
	private final int length;
	private final String text;

	public ErrorEntry(int line, int column, int length, String text) {
		this.line = line;
		this.column = column;
		this.length = length;
		this.text = text;
	}

	public int getLine() {
		return this.line;
	}

	public int getColumn() {
		return this.column;
	}

	public int getLength() {
		return this.length;
	}

	public String getText() {
		return this.text;
	}
}
