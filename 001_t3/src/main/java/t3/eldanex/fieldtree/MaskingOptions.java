package t3.eldanex.fieldtree;

import java.util.Map;

/**
 * Masking settings that round-trip through a plain map; a missing key on load keeps the current
 * value, so defaults survive partial input.
 */
public class MaskingOptions implements MapSerializable {
	boolean useAddFixedPercentage = DefaultValues.defaultFlagTwo;
	int addRandomPercentage1 = DefaultValues.defaultOffset;
	int addRandomPercentage2 = DefaultValues.defaultPercentageOne;
	int addFixedPercentage = DefaultValues.defaultPercentageTwo;
	
	public boolean isUseAddFixedPercentage() {
		return useAddFixedPercentage;
	}
	
	public void setUseAddFixedPercentage(boolean useAddFixedPercentage) {
		this.useAddFixedPercentage = useAddFixedPercentage;
	}
	
	public int getAddRandomPercentage1() {
		return addRandomPercentage1;
	}
	
	public void setAddRandomPercentage1(int addRandomPercentage1) {
		this.addRandomPercentage1 = addRandomPercentage1;
	}
	
	public int getAddRandomPercentage2() {
		return addRandomPercentage2;
	}
	
	public void setAddRandomPercentage2(int addRandomPercentage2) {
		this.addRandomPercentage2 = addRandomPercentage2;
	}
	
	public int getAddFixedPercentage() {
		return addFixedPercentage;
	}
	
	public void setAddFixedPercentage(int addFixedPercentage) {
		this.addFixedPercentage = addFixedPercentage;
	}
	
	@Override
	public void loadFromMap(Map serializedForm) {
		Object useAddFixedPercentage = serializedForm.get("useAddFixedPercentage");
		Object addRandomPercentage1 = serializedForm.get("addRandomPercentage1");
		Object addRandomPercentage2 = serializedForm.get("addRandomPercentage2");
		Object addFixedPercentage = serializedForm.get("addFixedPercentage");
		
		if (useAddFixedPercentage != null)
			setUseAddFixedPercentage((Boolean) useAddFixedPercentage);
		
		if (addRandomPercentage1 != null)
			setAddRandomPercentage1((Integer) addRandomPercentage1);
		
		if (addRandomPercentage2 != null)
			setAddRandomPercentage2((Integer) addRandomPercentage2);
		
		if (addFixedPercentage != null)
			setAddFixedPercentage((Integer) addFixedPercentage);
	}
	
	@Override
	public void saveToMap(Map serializedForm) {
		serializedForm.put("useAddFixedPercentage", isUseAddFixedPercentage());
		serializedForm.put("addRandomPercentage1", getAddRandomPercentage1());
		serializedForm.put("addRandomPercentage2", getAddRandomPercentage2());
		serializedForm.put("addFixedPercentage", getAddFixedPercentage());
	}
}
