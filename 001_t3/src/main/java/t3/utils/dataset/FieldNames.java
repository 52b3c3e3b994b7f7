/*
 * Turns names into field names by replacing dots with underscores and stripping leading dollar
 * signs, and checks whether a name already has neither.
 */
package t3.utils.dataset;

import java.util.Collection;

import t3.utils.TextUtils;

public class FieldNames {
	
	public static String makeUnique(String parentName, Collection<String> aliases) {
		return TextUtils.makeUnique(toSafeName(parentName), aliases);
	}
	
	public static boolean isValidFieldName(String name) {
		return isPlainName(name);
	}

	public static boolean isValidName(String name) {
		return isPlainName(name);
	}

	public static String toFieldName(String name) {
		return toSafeName(name);
	}

	public static boolean isPlainName(String name) {
		return name.contains(".") == false && name.startsWith("$") == false;
	}

	/**
	 * For example "$$a.b" becomes "a_b"; the result always passes isPlainName, and an empty name
	 * stays empty.
	 */
	public static String toSafeName(String name) {
		var plain = name.replace('.', '_');
		while(plain.startsWith("$")) {
			plain = plain.substring(1);
		}
		return plain;
	}
		
}
