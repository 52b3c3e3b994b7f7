/*
 * Holds the options object for one masking method at a time, chosen through a fixed registry that
 * maps each supported MaskingMethod to an options class. getTransformation creates the options by
 * reflection when the stored object is missing or of another class, so switching methods replaces
 * the previous settings. toMap and fromMap carry the options and their class, which lets copy
 * rebuild an independent instance.
 */
package t3.eldanex.fieldtree;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.pmw.tinylog.Logger;

public class TransformationConfig {
    
    private MapSerializable transformation = null;

    /**
     * Each class appears once, so fromMap can map a stored class back to a single method.
     */
    private static final Map<MaskingMethod, Class<?>> TRANSFORMATIONS_BY_MODE = createRegistry();
    
    private static Map<MaskingMethod, Class<?>> createRegistry() {
        final Map<MaskingMethod, Class<?>> map = new HashMap<>();
        map.put(MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS, ShowFirstCharsOption.class);
        map.put(MaskingMethod.SHOW_ONLY_LAST_CHARACTERS, ShowLastCharsOption.class);
        map.put(MaskingMethod.MASK_ENTIRE_STRING_BY_FIXED_VALUE, FixedValueMask.class);
        map.put(MaskingMethod.MASK_STRING_BY_REGEX, PatternOption.class);
        map.put(MaskingMethod.ADD_PERCENTAGE_TO_NUMBER, MaskingOptions.class);
        map.put(MaskingMethod.SUBTRACT_PERCENTAGE_FROM_NUMBER, SubtractPercentageTransformation.class);
        map.put(MaskingMethod.SUBSTITUTE_ENTIRE_NUMERIC_VALUE, NumericSubstitutionOption.class);

        map.put(MaskingMethod.FIXED_DATE, FixedDateOption.class);
        map.put(MaskingMethod.RANDOM_DATE, RandomDateOption.class);

        map.put(MaskingMethod.SUBSTITUTE_ENTIRE_BOOLEAN_VALUE, BooleanSubstitutionSetting.class);
        map.put(MaskingMethod.NEGATE_BOOLEAN_VALUE, RandomFactorOption.class);
        return map;
    }

    /**
     * Methods with no registry entry, such as NOT_MASKED, return null and leave the stored options
     * alone; if reflection fails the error is logged, null is returned and the old options stay.
     */
    public MapSerializable getTransformation(final MaskingMethod maskingMethod) {

        final Class implClass = (Class) TRANSFORMATIONS_BY_MODE.get(maskingMethod);

        if (implClass == null) return null;

        // Example: with a FixedValueMask stored, a request for SUBTRACT_PERCENTAGE_FROM_NUMBER
        // discards it for a new SubtractPercentageTransformation with default values, while a
        // repeated request for the same method returns the stored instance with its settings.
        if (this.transformation == null || !this.transformation.getClass().equals(implClass)) {
            try {
                final Object o = implClass.getConstructor().newInstance();
                this.transformation = (MapSerializable) o;
                return (MapSerializable) implClass.cast(o);
            } catch (Exception ex) {
                Logger.error(ex);
                return null;
            }
        }

        return (MapSerializable) implClass.cast(this.transformation);
    }

    /**
     * The copy holds a new options instance loaded with the same saved values.
     */
    public TransformationConfig copy() {
        return fromMap(toMap());
    }


    /**
     * The Class object itself is stored under type and the settings under currentConfigRef; with
     * no options only an empty currentConfigRef is written.
     */
    public Map toMap() {
        final Map map = new HashMap();
        final Map currentConfigRef = new HashMap();
        if (transformation != null) {
            transformation.saveToMap(currentConfigRef);
            map.put("type", transformation.getClass());
        }
        map.put("currentConfigRef", currentConfigRef);
        return map;
    }

    /**
     * Finds the method whose registered class is the stored type, by identity; a missing or
     * unknown type gives a config with no options. Otherwise getTransformation creates a default
     * instance, which then reads the saved settings.
     */
    public static TransformationConfig fromMap(Map map) {
        TransformationConfig config = new TransformationConfig();
        final Class type = (Class) map.get("type");
        final Optional<MaskingMethod> maskingMethodFound = TRANSFORMATIONS_BY_MODE.entrySet().stream()
                .filter(entry -> entry.getValue() == type)
                .map(Map.Entry::getKey).findAny();

        if (maskingMethodFound.isEmpty()) return config;

        config.getTransformation(maskingMethodFound.get());
        config.transformation.loadFromMap((Map) map.get("currentConfigRef"));

        return config;
    }

}
