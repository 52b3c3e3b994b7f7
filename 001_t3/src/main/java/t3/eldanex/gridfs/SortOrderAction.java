package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Switches between ascending and descending order and runs the search again.
 */
class SortOrderAction extends SelectionAdapter
{
	final GridFsViewTab owner;
	SortOrderAction(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// Negating flips the order, so 1 becomes -1; a value of 0 would stay 0.
		owner.setSortOrder(-owner.sortOrder);
		owner.fireStateChanged();
		owner.onRemoveFailed();
	}
}
