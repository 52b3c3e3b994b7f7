package t3.eldanex.gridfs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A double click on a file opens it.
 */
class TableMouseListener extends MouseAdapter
{
	final GridFsViewTab owner;
	TableMouseListener(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public void mouseDoubleClick(MouseEvent e)
	{
		// Opens the current selection, not the row under the pointer.
		owner.viewSelectedFile();
	}
}
