/*
 * Selection listener attached to each general option: a selection re-evaluates every option's
 * enabled state on the panel, then marks the panel modified.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UsersSelectionRefresher extends SelectionAdapter {
    final RestoreOptionsPanel owner;

    UsersSelectionRefresher(final RestoreOptionsPanel owner) {
	this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
	this.owner.refreshEnabledStates();
	this.owner.markModified();
    }
}
