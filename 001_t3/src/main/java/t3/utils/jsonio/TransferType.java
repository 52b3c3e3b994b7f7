/*
 * Kinds of document transfer; toString gives the display word used in log headings such as "Import
 * Documents".
 */
package t3.utils.jsonio;

public enum TransferType {
	IMPORT("Import"),
	EXPORT("Export"),
	COPY("Copy");
	
	private final String displayString;
	TransferType(String displayString) {
		this.displayString = displayString;
	}
	
	@Override public String toString() {
		return displayString;
	}
}
