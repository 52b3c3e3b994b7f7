/*
 * Refreshes the tab's status label through updateStatusLabel each time the table selection
 * changes, as the table's focus listener also does.
 */
package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The status bar follows the selected files.
 */
class TableSelectionListener extends SelectionAdapter
{
	final GridFsViewTab owner;
	TableSelectionListener(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.updateStatusLabel();
	}
}
