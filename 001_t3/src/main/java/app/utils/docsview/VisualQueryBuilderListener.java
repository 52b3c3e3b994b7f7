package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.actions.BaseCollectionTab;

/**
 * Shows or hides the visual query builder of the collection tab whose results the panel shows.
 */
class VisualQueryBuilderListener extends SelectionAdapter {
	final DocsViewPanel owner;

	VisualQueryBuilderListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Only panels that are collection tabs have a query builder; for other panels the event
		// does nothing.
		if (owner instanceof BaseCollectionTab) {
			((BaseCollectionTab) owner).toggleQueryBuilder();
		}
	}
}
