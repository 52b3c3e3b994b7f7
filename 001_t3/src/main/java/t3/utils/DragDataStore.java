package t3.utils;

import java.util.Map;

import org.apache.commons.collections.map.HashedMap;

/** The ability to do drags between forms is dependent on the data within the widget being dragged having a serializable data state
 *  Normally, you would use that serializable state to construct the correct UI at the drag destination.
 *  In order to pass UI-specific data (like a widget reference) between UI drag drop endpoints, we can store it in a static keystore
 */
public class DragDataStore {

    public static String dragKeyPrefix = "qb_";

    /**
     * Shared static map written by SupplierDragSource and read by ConsumerDropTarget under UI
     * keys.
     */
    static Map store = new HashedMap();

    public static Object take(String key) {
        return store.remove(key);
    }

}
