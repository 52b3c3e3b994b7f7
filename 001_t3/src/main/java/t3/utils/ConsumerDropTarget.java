package t3.utils;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;

/** Takes the dropped string as a key into the drag data store
 *  and passes the object stored under it to the consumer.
 */

public class ConsumerDropTarget extends DropTargetAdapter {

    protected Consumer dataConsumer;

    public ConsumerDropTarget(Consumer dataConsumer) {
        this.dataConsumer = dataConsumer;
    }

    public void drop(DropTargetEvent event) {
        // Code to handle the drop.
        if(TextTransfer.getInstance().isSupportedType(event.currentDataType)) {
            Object data = event.data;
            consumeDroppedData(data);
        }
    }

    public void consumeDroppedData(Object data) {
        if(data instanceof String) {
            String key = (String) data;
            // the UI source of the drop action stored the object in this static data store for usage here
            try {
                // Removing the entry means a second drop with the same key finds nothing.
                Object value = DragDataStore.store.remove(key);
                if(value != null) {
                    // the data may no longer be available from the staging datastore
                    dataConsumer.accept(value);
                }
            } catch(ClassCastException CCE) {
                // the consumer may not accept values of another type; such drops are ignored
            }
        }
    }

}
