/*
 * Carries a parse error message together with its character offset, line, column and a numeric
 * kind, and can route itself to one of three callbacks chosen by that kind.
 */
package t3.utils.json;

import java.util.function.Consumer;

public class DocumentParseException extends Exception {
	int offset;
	int line;
	int column;
	int kind;
	
	public DocumentParseException(String what, int offset, int line, int col) {
		this(what, offset, line, col, 0);
	}
	
	public DocumentParseException(String what, int offset, 
			int line, int col, int kind) {
		super(what);
		this.offset = offset;
		this.line = line;
		this.column = col;
		this.kind = kind;
	}
	
	public int getOffset() {
		return offset;
	}
	
	public int getKind() {
		return kind;
	}
	
	public void setKind(int kind) {
		this.kind = kind;
	}
	
	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	/**
	 * Kind 0 goes to generalCb, 1 to numberCb and 2 to containerCb; the four-position constructor
	 * sets kind 0, and any other kind invokes no callback at all.
	 */
	@SuppressWarnings("rawtypes")
	public void handleByKind(Consumer generalCb, Consumer numberCb,
			Consumer containerCb) {
		switch (getKind()) {
		case 0:
			generalCb.accept(this);
			break;
		case 1:
			numberCb.accept(this);
			break;
		case 2:
			containerCb.accept(this);
			break;
		default:
			break;
		}
	}
}
