/*
 * Holds four masking settings: a flag that chooses between a fixed added percentage and a random
 * one, the random minimum and maximum, and the fixed value. Field defaults come from DefaultValues
 * and stay in place when loading finds no key. saveToMap and loadFromMap share the same four keys.
 */
package t3.eldanex.fieldtree;

import java.util.Map;

public class MaskingOptions implements MapSerializable {
	boolean useAddFixedPercentage = DefaultValues.defaultFlagTwo;
	int addRandomPercentageMin = DefaultValues.defaultOffset;
	int addRandomPercentageMax = DefaultValues.defaultPercentageOne;
	int addFixedPercentage = DefaultValues.defaultPercentageTwo;
	
	public boolean isUseAddFixedPercentage() {
		return useAddFixedPercentage;
	}
	
	public void setUseAddFixedPercentage(boolean useAddFixedPercentage) {
		this.useAddFixedPercentage = useAddFixedPercentage;
	}
	
	public int getAddRandomPercentageMin() {
		return addRandomPercentageMin;
	}
	
	public void setAddRandomPercentageMin(int addRandomPercentageMin) {
		this.addRandomPercentageMin = addRandomPercentageMin;
	}
	
	public int getAddRandomPercentageMax() {
		return addRandomPercentageMax;
	}
	
	public void setAddRandomPercentageMax(int addRandomPercentageMax) {
		this.addRandomPercentageMax = addRandomPercentageMax;
	}
	
	public int getAddFixedPercentage() {
		return addFixedPercentage;
	}
	
	public void setAddFixedPercentage(int addFixedPercentage) {
		this.addFixedPercentage = addFixedPercentage;
	}
	
	/**
	 * Only keys present in the map overwrite fields, so a partial map keeps the other values. The
	 * random bounds are stored as addRandomPercentage1 for the minimum and addRandomPercentage2
	 * for the maximum. A value of another type fails with ClassCastException.
	 */
	@Override
	public void loadFromMap(Map serializedForm) {
		Object useAddFixedPercentage = serializedForm.get("useAddFixedPercentage");
		Object addRandomPercentage1 = serializedForm.get("addRandomPercentage1");
		Object addRandomPercentage2 = serializedForm.get("addRandomPercentage2");
		Object addFixedPercentage = serializedForm.get("addFixedPercentage");
		
		if (useAddFixedPercentage != null)
			setUseAddFixedPercentage((Boolean) useAddFixedPercentage);
		
		if (addRandomPercentage1 != null)
			setAddRandomPercentageMin((Integer) addRandomPercentage1);
		
		if (addRandomPercentage2 != null)
			setAddRandomPercentageMax((Integer) addRandomPercentage2);
		
		if (addFixedPercentage != null)
			setAddFixedPercentage((Integer) addFixedPercentage);
	}
	
	/**
	 * Always writes all four keys, so this output restores every field through loadFromMap.
	 */
	@Override
	public void saveToMap(Map serializedForm) {
		serializedForm.put("useAddFixedPercentage", isUseAddFixedPercentage());
		serializedForm.put("addRandomPercentage1", getAddRandomPercentageMin());
		serializedForm.put("addRandomPercentage2", getAddRandomPercentageMax());
		serializedForm.put("addFixedPercentage", getAddFixedPercentage());
	}
}
