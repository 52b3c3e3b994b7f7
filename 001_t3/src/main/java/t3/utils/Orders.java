package t3.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Comparators that order values by their position in a given list; values not in the list come
 * after all listed ones.
 */
public final class Orders {

    private Orders() {
    }

    public static <T> Comparator<T> inOrder(List<? extends T> order) {
        return Comparator.comparingInt(v -> {
            // indexOf uses equals and takes the first match. Unlisted values all get MAX_VALUE, so
            // a stable sort keeps their relative order.
            int i = order.indexOf(v);
            return i < 0 ? Integer.MAX_VALUE : i;
        });
    }

    @SafeVarargs
    public static <T> Comparator<T> inOrder(T... order) {
        return inOrder(Arrays.asList(order));
    }
}
