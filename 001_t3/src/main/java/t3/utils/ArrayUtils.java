package t3.utils;

/**
 * Array checks.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** True for null and for arrays without elements. */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNullOrEmpty(Object[] array) {
        return isEmpty(array);
    }
}
