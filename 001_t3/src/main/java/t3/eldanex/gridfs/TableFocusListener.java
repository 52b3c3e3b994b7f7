package t3.eldanex.gridfs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Focus in the file table brings the tab's window forward and updates the status bar.
 */
class TableFocusListener extends FocusAdapter
{
	final GridFsViewTab owner;
	TableFocusListener(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public void focusGained(FocusEvent e)
	{
		owner.showInAppWindow();
		// The status label is brought up to date whenever the table gains focus.
		owner.updateStatusLabel();
	}
}
