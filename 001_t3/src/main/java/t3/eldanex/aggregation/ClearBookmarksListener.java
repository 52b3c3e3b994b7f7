/*
 * Clears every aggregation bookmark after the user confirms in a dialog shown over the composite's
 * shell.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.SwtHelper;

class ClearBookmarksListener extends SelectionAdapter {
    final BookmarkMenuShownListener menuListener;

    ClearBookmarksListener(BookmarkMenuShownListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        boolean confirmed = MessageDialogs.confirm(this.menuListener.controller.getShell(), "Confirmation", "Are you sure you would like to clear bookmarks?");
        // If the dialog is declined, nothing changes.
        if (confirmed) {
            // The clearing is queued to run later on the display thread. After the store is
            // emptied, the icon update runs synchronously on the default display, so it reflects
            // the empty store.
            SwtHelper.asyncExecOnDisplay(SwtHelper.getDisplay(), () -> {
                AggregationComposite.bookmarkStore.clearItems();
                AggregationComposite controller = this.menuListener.controller;
                SwtHelper.runSyncOnDefaultDisplay(controller::updateBookmarkIcon);
            });
        }

    }
}
