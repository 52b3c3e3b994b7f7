package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

/**
 * A new search type replaces the search input with the editor for that type.
 */
class SearchTypeListener extends SelectionAdapter
{
	final GridFsViewTab owner;
	final Combo combo;
	SearchTypeListener(GridFsViewTab owner, Combo combo)
	{
		this.owner = owner;
		this.combo = combo;
	}
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		int index = combo.getSelectionIndex();
		// With no selection the index is -1, which would be out of range.
		if (index < 0)
			return;
		// This relies on the combo listing its entries in SearchType order.
		owner.searchType = SearchType.values()[index];
		// The input is rebuilt before listeners are told of the new state.
		owner.rebuildSearchInput();
		owner.fireStateChanged();
	}
}
