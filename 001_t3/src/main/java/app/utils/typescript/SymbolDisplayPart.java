package app.utils.typescript;

/**
 * A part of symbol/text display information.
 */
public class SymbolDisplayPart {

	/**
	 * Both fields are immutable after construction.
	 */
	private String text;
	private String kind;

	public SymbolDisplayPart(String text, String kind) {
		this.text = text;
		this.kind = kind;
	}

	/**
	 * @return The text in this part.
	 */
	public String getText() {
		return text;
	}

	/**
	 * @return The kind of this part.
	 */
	public String getKind() {
		return kind;
	}

	@Override
	public String toString() {
		return "SymbolDisplayPart{" +
				"text='" + text + '\'' +
				", kind='" + kind + '\'' +
				'}';
	}
}
