package t3.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.TreeItem;

/**
 * Searches in SWT trees.
 */
public final class TreeItems {

    private TreeItems() {
    }

    /** The first item, depth first, whose data equals the given data; null when there is none. */
    public static TreeItem findItem(TreeItem[] items, Object data) {
        for (TreeItem item : items) {
            if (Objects.equals(item.getData(), data)) {
                return item;
            }
            // Children are searched before the next sibling. Null data finds the first item that
            // has no data.
            TreeItem found = findItem(item.getItems(), data);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The items and all the items below them that exist now, depth first. */
    public static List<TreeItem> collectItems(TreeItem[] items) {
        List<TreeItem> all = new ArrayList<>();
        for (TreeItem item : items) {
            // Each parent comes before its children. An empty array gives an empty list.
            all.add(item);
            all.addAll(collectItems(item.getItems()));
        }
        return all;
    }
}
