/*
 * Static helpers that share no state and can be called in any order: stream-based list filtering,
 * deduplication and indexing, no-op and constant functional objects, a search along a throwable's
 * cause chain, a comparator that follows another list's order, Base64 conversion, and a check of
 * the current call stack for JUnit frames.
 */
package t3.utils;

import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class CollectionUtils {

    /**
     * Only frames of the calling thread are inspected, so this returns true only when some
     * org.junit class sits on this thread's own call stack.
     */
    public static boolean isRunningUnderJUnit() {
        for (StackTraceElement e : Arrays.asList(Thread.currentThread().getStackTrace())) {
            if (e.getClassName().startsWith("org.junit.")) return true;
        }
        return false;
    }

    /**
     * isInstance is false for null, so null elements are dropped; e.g. [1, "a", null, 2] filtered
     * by Integer.class gives [1, 2].
     */
    public static <T, R> List<R> filterByType(List<? super T> list, Class<R> type) {
        return list.stream().filter(type::isInstance)
                .map(type::cast)
                .collect(Collectors.toList());
    }

    /**
     * Returns the elements without duplicates, keeping the first occurrence of each.
     */
    public static <T> List<T> distinctElements(List<T> list) {
        // Duplicates are detected with equals and hashCode, not identity.
        return list.stream().distinct().collect(Collectors.toList());
    }

    public static Runnable emptyRunnable() {
        return () -> {
        };
    }

    public static Consumer emptyConsumer() {
        return x -> {
        };
    }

    public static BiConsumer emptyBiConsumer() {
        return (x, y) -> {
        };
    }

    public static TriConsumer emptyTriConsumer() {
        return (x, y, z) -> {
        };
    }

    public static Predicate alwaysFalsePredicate() {
        return i -> false;
    }

    public static <T> Predicate<T> negatePredicate(Predicate<T> predicate) {
        return predicate.negate();
    }

    /**
     * Collectors.toMap throws IllegalStateException when two elements map to the same key, and a
     * NullPointerException on a null element.
     */
    public static Map indexByKey(Collection collection, Function function) {
        return (Map) collection.stream().collect(Collectors.toMap(function, Function.identity()));
    }

    public static Supplier constantSupplier(Object object) {
        return () -> object;
    }

    /**
     * The search starts with t itself, so t is returned when it already matches; null comes back
     * when nothing in the chain matches.
     */
    public static Throwable findCause(Throwable t, Class causeClass) {
        Throwable current = t;
        while (current != null) {
            if (causeClass.isInstance(current)) {
                return (Throwable) causeClass.cast(current);
            }
            current = current.getCause();
        }
        return null;
    }

    /**
     * The sort key is each element's position in items, found by a linear indexOf; elements absent
     * from items get -1 and sort first, e.g. items [b, a] orders [a, b, c] as [c, b, a].
     */
    public static <T, I> Comparator<T> indexComparator(List<I> items) {
        final Function<T, Integer> indexFunction = i -> {
            return items.indexOf(i);
        };
        return Comparator.comparingInt(indexFunction::apply);
    }

    public static String encodeBase64(byte[] inBytes) {
        return Base64.getEncoder().encodeToString(inBytes);
    }

    /**
     * Base64.Decoder throws IllegalArgumentException when the string is not valid Base64.
     */
    public static byte[] decodeBase64(String base64string) {
        return Base64.getDecoder().decode(base64string);
    }
}
