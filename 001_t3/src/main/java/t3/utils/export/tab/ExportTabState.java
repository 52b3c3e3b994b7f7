/*
 * Bundles four pieces of tab state and converts them to and from a string-keyed map; fromMap reads
 * exactly the keys that toMap writes.
 */
package t3.utils.export.tab;

import java.util.HashMap;
import java.util.Map;

class ExportTabState {

	Map unitMap;
	int unitNumber;
	boolean isUnitOpen;
	boolean isTabSelected;

	public ExportTabState(Map unitMap, int unitNumber, boolean isUnitOpen, boolean isTabSelected) {
		this.unitMap = unitMap;
		this.unitNumber = unitNumber;
		this.isUnitOpen = isUnitOpen;
		this.isTabSelected = isTabSelected;
	}

	public Map toMap() {
		Map m = new HashMap();
		m.put("unitMap", unitMap);
		m.put("unitNumber", unitNumber);
		m.put("isUnitOpen", isUnitOpen);
		m.put("isTabSelected", isTabSelected);
		return m;
	}

	public static ExportTabState fromMap(Map m) {
		Map unitMap = (Map) m.get("unitMap");
		// These unboxing casts throw if a key is missing or holds another type, so the map must
		// have toMap's shape.
		int unitNumber = (Integer) m.get("unitNumber");
		boolean isUnitOpen = (Boolean) m.get("isUnitOpen");
		boolean isTabSelected = (Boolean) m.get("isTabSelected");
		return new ExportTabState(unitMap, unitNumber, isUnitOpen, isTabSelected);
	}
}
