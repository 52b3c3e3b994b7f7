/*
 * Menu-item listener bound to one bookmark. When the item is chosen, it restores that history item
 * into the composite, which it reaches through the menu listener that created it, then updates the
 * bookmark icon and refreshes the stage tree.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.history.HistoryItem;

class BookmarkItemSelectListener extends SelectionAdapter {
    final HistoryItem historyItem;
    final BookmarkMenuShownListener menuListener;

    BookmarkItemSelectListener(BookmarkMenuShownListener menuListener, HistoryItem historyItem) {
        this.menuListener = menuListener;
        this.historyItem = historyItem;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The restore runs first, so the icon and the tree reflect the restored query.
        this.menuListener.controller.restoreFromHistory(this.historyItem);
        this.menuListener.controller.updateBookmarkIcon();
        this.menuListener.controller.pipelineView.stageTree.refresh();
    }
}
