package t3.eldanex.gridfs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Focus in the search input brings the tab's window forward.
 */
class SearchFocusListener extends FocusAdapter
{
	final GridFsViewTab owner;
	SearchFocusListener(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public void focusGained(FocusEvent e)
	{
		// Only gaining focus matters; losing focus does nothing here.
		owner.showInAppWindow();
	}
}
