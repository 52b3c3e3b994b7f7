package app.utils.typescript;

/**
 * A completion entry for complete information. 
 */
public class CompletionEntry {
	
	/**
	 * These values are stored exactly as given, with no null checks.
	 */
	private String name;
	private String kind;
	private String kindModifiers;
	
	CompletionEntry(String name, String kind, String kindModifiers) {
		this.name = name;
		this.kind = kind;
		this.kindModifiers = kindModifiers;
	}
	
	/**
	 * @return The name of the autocompletion entry.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return The kind of the autocompletion entry (function, method, ...).
	 */
	public String getKind() {
		return kind;
	}
	
	/**
	 * @return The kind modifiers.
	 */
	public String getKindModifiers() {
		return kindModifiers;
	}
	
	@Override
	public String toString() {
		return "CompletionEntry{" +
				"name='" + name + '\'' +
				", kind='" + kind + '\'' +
				", kindModifiers='" + kindModifiers + '\'' +
				'}';
	}
}
