package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the documents the focused ObjectId or DBRef refers to ("Follow Reference").
 */
class FollowReferenceListener extends SelectionAdapter {
	final DocsViewPanel owner;

	FollowReferenceListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// All reference handling is in the owner; this only forwards the click.
		owner.followFocusedReference();
	}
}
