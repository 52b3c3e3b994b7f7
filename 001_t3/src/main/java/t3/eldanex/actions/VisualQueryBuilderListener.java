package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows or hides the visual query builder of the active collection tab.
 */
class VisualQueryBuilderListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    VisualQueryBuilderListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Null when the session has no collection tab; the selection is then ignored.
        BaseCollectionTab tab = owner.appWindow.getCollectionTab(owner.session);
        if (tab != null) {
            tab.toggleQueryBuilder();
        }
    }
}
