/*
 * Holds one boolean flag, starting from DefaultValues.defaultFlagOne, and copies it to and from a
 * map under the key "booleanSubstitutionVal".
 */
package t3.eldanex.fieldtree;

import java.util.Map;

public class BooleanSubstitutionSetting implements MapSerializable {
    boolean booleanSubstitution = DefaultValues.defaultFlagOne;

    public boolean getBooleanSubstitution() {
        return booleanSubstitution;
    }

    public void setBooleanSubstitution(boolean booleanSubstitution) {
        this.booleanSubstitution = booleanSubstitution;
    }

    @Override
    public void loadFromMap(Map map) {
        Object cv = map.get("booleanSubstitutionVal");

        // A missing key leaves the current value unchanged, and a stored value that is not a
        // Boolean fails the cast.
        if (null != cv) {
            setBooleanSubstitution((Boolean) cv);
        }
    }

    @Override
    public void saveToMap(Map map) {
        map.put("booleanSubstitutionVal", getBooleanSubstitution());
    }
}
