package t3.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reordering of list elements.
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * Moves the items, in their current order, to just before the destination. Nothing changes
     * when the destination is not in the list or is one of the items.
     */
    public static <T> void moveBefore(List<T> list, List<? extends T> items, T destination) {
        move(list, items, destination, 0);
    }

    /** Like moveBefore, but to just after the destination. */
    public static <T> void moveAfter(List<T> list, List<? extends T> items, T destination) {
        move(list, items, destination, 1);
    }

    private static <T> void move(List<T> list, List<? extends T> items, T destination, int offset) {
        if (!list.contains(destination) || items.contains(destination)) {
            return;
        }
        List<T> moved = new ArrayList<>();
        for (T element : list) {
            if (items.contains(element)) {
                moved.add(element);
            }
        }
        list.removeAll(moved);
        list.addAll(list.indexOf(destination) + offset, moved);
    }
}
