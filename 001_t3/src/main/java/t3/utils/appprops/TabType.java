/*
 * Names the tab kinds, each with a display label that fromString matches and a short code that
 * decode matches.
 */
package t3.utils.appprops;

import java.util.Arrays;

/**
 *  Tab types
 */
public enum TabType {
	COLLECTION_VIEW,
	INTELLISHELL,
	SQL,
  AGGREGATION_BUILDER;

	public String toString() {
		if (this == COLLECTION_VIEW) return "Collection/View Tab";
		else if (this == INTELLISHELL) return "IntelliShell";
		else if (this == SQL) return "SQL Tab";
		else if (this == AGGREGATION_BUILDER) return "Aggregation Editor";
		else return super.toString();
	}

	/**
	 * Matches the display label exactly; null or an unknown label such as "CV" falls back to
	 * COLLECTION_VIEW.
	 */
	public static TabType fromString(String s) {
		return Arrays.stream(values())
						.filter(entry -> entry.toString().equals(s))
						.findFirst()
						.orElse(COLLECTION_VIEW);
	}

	/**
	 * For INTELLISHELL, the code and the display label are the same, "IntelliShell".
	 */
	public String encode() {
		if (this == COLLECTION_VIEW) return "CV";
		else if (this == INTELLISHELL) return "IntelliShell";
		else if (this == SQL) return "SQL";
		else if (this == AGGREGATION_BUILDER) return "Agg";
		else return "";
	}

	/**
	 * Only a String equal to one of the codes matches: "Agg" gives AGGREGATION_BUILDER, while
	 * null, "SQL Tab" or a non-String object gives COLLECTION_VIEW.
	 */
	public static TabType decode(Object s) {
		return Arrays.stream(values())
						.filter(entry -> entry.encode().equals(s))
						.findFirst()
						.orElse(COLLECTION_VIEW);
	}
}
