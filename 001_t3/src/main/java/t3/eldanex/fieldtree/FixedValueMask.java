/*
 * Options holding the one fixed string for MASK_ENTIRE_STRING_BY_FIXED_VALUE, starting from
 * DefaultValues.defaultSubstitutionValue and stored under the substitutionStringValue key.
 */
package t3.eldanex.fieldtree;

import java.util.Map;

public class FixedValueMask implements MapSerializable {
  
    String fixedValue;

    public FixedValueMask() {
        this.fixedValue = DefaultValues.defaultSubstitutionValue;
    }
    
    public String getFixedValue() {
        return fixedValue;
    }

    public void setFixedValue(String newConfigValue) {
        this.fixedValue = newConfigValue;
    }
    

    /**
     * A missing key keeps the current value.
     */
    @Override
    public void loadFromMap(Map map) {
        Object value = map.get("substitutionStringValue");
        if (value != null) this.setFixedValue((String) value);
    }

    @Override
    public void saveToMap(Map map) {
        map.put("substitutionStringValue", getFixedValue());
    }
    
}
