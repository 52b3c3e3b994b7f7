package app.utils.typescript;

import java.util.Arrays;

/**
 * A CompletionEntry with additional information.
 */
public class CompletionEntryDetails {

	/**
	 * The arrays are stored and returned by reference, so changes made by a caller are visible
	 * here.
	 */
	private String name;
	private String kind;
	private String kindModifiers;
	private SymbolDisplayPart[] displayParts;
	private SymbolDisplayPart[] documentation;

	CompletionEntryDetails(String name, String kind, String kindModifiers, SymbolDisplayPart[] displayParts,
			SymbolDisplayPart[] documentation) {
		this.name = name;
		this.kind = kind;
		this.kindModifiers = kindModifiers;
		this.displayParts = displayParts;
		this.documentation = documentation;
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

	/**
	 * @return The display parts for this completion entry.
	 */
	public SymbolDisplayPart[] getDisplayParts() {
		return displayParts;
	}

	/**
	 * @return The documentations for this completion entry.
	 */
	public SymbolDisplayPart[] getDocumentation() {
		return documentation;
	}

	@Override
	public String toString() {
		return "CompletionEntryDetails{" +
				"name='" + name + '\'' +
				", kind='" + kind + '\'' +
				", kindModifiers='" + kindModifiers + '\'' +
				", displayParts=" + Arrays.toString(displayParts) +
				", documentation=" + Arrays.toString(documentation) +
				'}';
	}
}
