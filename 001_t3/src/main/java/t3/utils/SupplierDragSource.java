package t3.utils;

import java.util.UUID;
import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

public class SupplierDragSource extends DragSourceAdapter {

    /**
     * The prefix goes in front of a random UUID, so keys stay unique across drags.
     */
    protected String keyPrefix = "";
    protected Supplier dataSupplier;

    public SupplierDragSource(Supplier dataSupplier) {
        this.dataSupplier = dataSupplier;
    }
    public SupplierDragSource(String keyPrefix, Supplier dataSupplier) {
        this.dataSupplier = dataSupplier;
        this.keyPrefix = keyPrefix;
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        // Provide the data of the requested type.
        String dataKey = stageData();
        // A null from the supplier cancels the drag.
        if(dataKey != null) {
            event.data = dataKey;
        } else {
            // no data is available, abort the drag
            event.doit = false;
        }
    }

    // stores the supplied object under a unique key in the drag data store and returns that key
    public String stageData() {
        // Nothing is stored when the supplier returns null, so no key is left behind.
        Object originatingQueryBuilder = dataSupplier.get();
        if(originatingQueryBuilder != null) {
            String key = keyPrefix + UUID.randomUUID().toString();
            DragDataStore.store.put(key, originatingQueryBuilder);
            return key;
        } else {
            return null;
        }
    }

}
