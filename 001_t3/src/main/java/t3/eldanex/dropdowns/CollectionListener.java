/*
 * Handles a pick in the collection combo: it maps the combo index into the sorted collection list,
 * records that name, fires a state change, then runs the optional callback.
 */
package t3.eldanex.dropdowns;

import java.util.List;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class CollectionListener implements SelectionListener {

	final Runnable callback;
	final DatabaseInfoDropDowns owner;

	CollectionListener(DatabaseInfoDropDowns obj, Runnable callback) {
		owner = obj;
		this.callback = callback;
	}

	@Override
	public void widgetSelected(SelectionEvent se) {
		List docsNameList;
		int index;

		docsNameList = owner.listCollections();
		index = owner.collectionCombo().getSelectionIndex();
		// The combo index is used directly as a list index, so the combo items must be in the
		// order listCollections returns.
		owner.selectCollection((String) docsNameList.get(index));
		owner.fireStateChanged();
		if (callback == null) {
			return;
		}
		callback.run();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {}
}

// end of file
