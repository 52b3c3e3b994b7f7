package t3.utils;

import java.util.Optional;

/**
 * Finds enum constants.
 */
public final class EnumLookup {

    private EnumLookup() {
    }

    /** The constant with the given ordinal; empty when there is none (for example -1). */
    public static <E extends Enum<E>> Optional<E> byOrdinal(Class<E> type, int ordinal) {
        E[] values = type.getEnumConstants();
        // Both bounds are checked because indexing outside the array would throw instead of giving
        // empty.
        return ordinal >= 0 && ordinal < values.length ? Optional.of(values[ordinal]) : Optional.empty();
    }
}
