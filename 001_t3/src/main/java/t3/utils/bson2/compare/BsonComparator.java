package t3.utils.bson2.compare;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import t3.compare.model.CompareFlags;
import t3.compare.model.ComparisonConfig;
import t3.compare.model.FieldSet;
import t3.utils.DocumentConverter;

/**
 * Compares documents by their BSON values: numbers by value whatever their type (1, 1L and 1.0
 * are equal), binary values and regular expressions whatever their driver form, embedded
 * documents whatever their field order, arrays element by element.
 */
public final class BsonComparator {

    private BsonComparator() {
    }

    /**
     * @param config may be null; with the IGNORE_FIELDS flag its ignored fields (dotted paths) are
     *               left out of the comparison
     */
    public static boolean equalDocuments(Map a, Map b, ComparisonConfig config) {
        // Ignored fields apply only when the flags are exactly IGNORE_FIELDS. A null config or any
        // other flags compares every field.
        FieldSet ignored = config != null && config.getFlags() == CompareFlags.IGNORE_FIELDS ? config.getIgnoreFields() : null;
        return equalMaps(a, b, "", ignored);
    }

    /**
     * Keys are checked from both sides, so a field present in only one document makes them unequal
     * unless its path is ignored. Paths are dotted: "b.0.c" is field c of the first element of
     * array b.
     */
    private static boolean equalMaps(Map<?, ?> a, Map<?, ?> b, String prefix, FieldSet ignored) {
        for (Object key : a.keySet()) {
            String path = prefix + key;
            if (ignored != null && ignored.matches(path)) {
                continue;
            }
            if (!b.containsKey(key) || !equalValues(a.get(key), b.get(key), path, ignored)) {
                return false;
            }
        }
        for (Object key : b.keySet()) {
            // A key already checked in the first loop needs no second look, so only keys absent
            // from a are tested here.
            if (!a.containsKey(key) && (ignored == null || !ignored.matches(prefix + key))) {
                return false;
            }
        }
        return true;
    }

    private static boolean equalValues(Object a, Object b, String path, FieldSet ignored) {
        if (a instanceof Map && b instanceof Map) {
            // The trailing dot lets ignored paths match at any nesting depth.
            return equalMaps((Map<?, ?>) a, (Map<?, ?>) b, path + ".", ignored);
        }
        if (a instanceof List && b instanceof List) {
            List<?> left = (List<?>) a;
            List<?> right = (List<?>) b;
            // Arrays of different length are never equal. Elements are compared pairwise in order,
            // so order matters for arrays but not for document fields.
            if (left.size() != right.size()) {
                return false;
            }
            for (int i = 0; i < left.size(); i++) {
                if (!equalValues(left.get(i), right.get(i), path + "." + i, ignored)) {
                    return false;
                }
            }
            return true;
        }
        // Plain equality first, then the converter's equivalence checks for binary, regex and
        // numeric forms.
        return Objects.equals(a, b) || DocumentConverter.isEquivalentValue(a, b)
                || DocumentConverter.isEquivalentNumeric(a, b);
    }
}
