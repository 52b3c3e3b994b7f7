/*
 * When a collection is picked in the builder's combo, refreshes the builder's query and then
 * passes the builder's collectionName field to the callback.
 */
package t3.eldanex.shell;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollectionSelectionListener extends SelectionAdapter {
    final Consumer callback;
    final QueryBuilderComposite owner;

    CollectionSelectionListener(QueryBuilderComposite owner, Consumer callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The refresh runs before the callback is told.
        this.owner.refreshQuery();
        this.callback.accept(this.owner.collectionName);
    }
}
