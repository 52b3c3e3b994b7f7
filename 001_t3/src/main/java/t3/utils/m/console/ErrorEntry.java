package t3.utils.m.console;

/**
 * start and end are positions in the source text and line is a line number. The convention for
 * each is set by whoever creates the entry.
 */
public class ErrorEntry {
	private final int start;
	private final int end;
	private final int line;
	private final String text;

	public ErrorEntry(int start, int end, int line, String text) {
		this.start = start;
		this.end = end;
		this.line = line;
		this.text = text;
	}

	public int getStart() {
		return this.start;
	}

	public int getEnd() {
		return this.end;
	}

	public int getLine() {
		return this.line;
	}

	public String getText() {
		return this.text;
	}
}
