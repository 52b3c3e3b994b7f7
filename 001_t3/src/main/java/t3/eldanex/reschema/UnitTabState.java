/*
 * Holds a unit's saved map, its number and whether it is open and selected, and converts these to
 * and from a flat map for saving.
 */
package t3.eldanex.reschema;

import java.util.HashMap;
import java.util.Map;

class UnitTabState {
	
	Map unitMap;
    int unitNumber;
    boolean unitOpen, tabSelected;

    public UnitTabState(Map unitMap, int number, boolean isOpen, boolean isSelected) {
    	this.unitMap = unitMap;
        unitNumber = number;
        unitOpen = isOpen;
        tabSelected = isSelected;
    }

    public Map toMap(){
        Map result = new HashMap();
        result.put("unitMap", unitMap);
        result.put("unitNumber", unitNumber);
        result.put("isUnitOpen", unitOpen);
        result.put("isTabSelected", tabSelected);
        return result;
    }

    public static UnitTabState fromMap(Map map){
    	Map unitMap=(Map) map.get("unitMap");
        // Reads back the four keys that toMap writes; a missing number or flag fails with a
        // NullPointerException when it is unboxed.
        int number=(Integer) map.get("unitNumber");
        boolean unitOpen= (Boolean) map.get("isUnitOpen");
        boolean tabSelected = (Boolean) map.get("isTabSelected");
        return new UnitTabState(unitMap, number, unitOpen, tabSelected);
    }
}
