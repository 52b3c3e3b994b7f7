/*
 * Settings for subtracting a percentage from a number: a flag choosing the fixed percentage over a
 * random one, the bounds of the random percentage and the fixed percentage itself. New instances
 * take their values from DefaultValues, and loadFromMap and saveToMap move them to and from a map.
 */
package t3.eldanex.fieldtree;

import java.util.Map;

public class SubtractPercentageTransformation implements MapSerializable {

    boolean useSubtractFixedPercentage;
    int subtractRandomPercentageMin;
    int subtractRandomPercentageMax;
    int subtractFixedPercentage;

    /**
     * Copies the defaults current at construction, by default flag false, random range 0 to 100
     * and fixed 100; later changes to DefaultValues do not reach existing instances.
     */
    public SubtractPercentageTransformation() {
        this.useSubtractFixedPercentage = DefaultValues.defaultUseSubtractFixedPercentage;
        this.subtractRandomPercentageMin = DefaultValues.defaultSubtractRandomPercentageMin;
        this.subtractRandomPercentageMax = DefaultValues.defaultSubtractRandomPercentageMax;
        this.subtractFixedPercentage = DefaultValues.defaultSubtractFixedPercentage;
    }


    public boolean getUseSubtractFixedPercentage() {
        return useSubtractFixedPercentage;
    }
    
    public int getSubtractRandomPercentageMin() {
        return subtractRandomPercentageMin;
    }

    public int getSubtractRandomPercentageMax() {
        return subtractRandomPercentageMax;
    }
    
    public int getSubtractFixedPercentage() {
        return subtractFixedPercentage;
    }

    
    public void setUseSubtractFixedPercentage(boolean newConfigValue) {
        this.useSubtractFixedPercentage = newConfigValue;
    }
    
    /**
     * Setters store values as given; nothing checks the range or that the minimum stays at or
     * below the maximum.
     */
    public void setSubtractRandomPercentageMin(int newConfigValue) {
        this.subtractRandomPercentageMin = newConfigValue;
    }

    public void setSubtractRandomPercentageMax(int newConfigValue) {
        this.subtractRandomPercentageMax = newConfigValue;
    }
    
    public void setSubtractFixedPercentage(int newConfigValue) {
        this.subtractFixedPercentage = newConfigValue;
    }

    /**
     * Keys missing from the map keep the current value; present values must be a Boolean or an
     * Integer, or the cast throws ClassCastException.
     */
    @Override
    public void loadFromMap(Map map) {
        Object useSubtractFixedPercentage = map.get("useSubtractFixedPercentage");
        Object subtractRandomPercentage1 = map.get("subtractRandomPercentage1");
        Object subtractRandomPercentage2 = map.get("subtractRandomPercentage2");
        Object subtractFixedPercentage = map.get("subtractFixedPercentage");

        if (useSubtractFixedPercentage != null) this.setUseSubtractFixedPercentage((Boolean) useSubtractFixedPercentage);
        if (subtractRandomPercentage1 != null) this.setSubtractRandomPercentageMin((Integer) subtractRandomPercentage1);
        if (subtractRandomPercentage2 != null) this.setSubtractRandomPercentageMax((Integer) subtractRandomPercentage2);
        if (subtractFixedPercentage != null) this.setSubtractFixedPercentage((Integer) subtractFixedPercentage);
    }

    /**
     * Minimum and maximum go under subtractRandomPercentage1 and subtractRandomPercentage2, the
     * keys loadFromMap reads, so a save followed by a load restores all four values.
     */
    @Override
    public void saveToMap(Map map) {
        map.put("useSubtractFixedPercentage", getUseSubtractFixedPercentage());
        map.put("subtractRandomPercentage1", getSubtractRandomPercentageMin());
        map.put("subtractRandomPercentage2", getSubtractRandomPercentageMax());
        map.put("subtractFixedPercentage", getSubtractFixedPercentage());
    }
    
    
}
