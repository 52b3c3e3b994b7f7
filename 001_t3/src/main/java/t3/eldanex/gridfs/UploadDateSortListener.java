package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

import t3.utils.gridfs.FileField;

/**
 * A click on the column header sorts the shown files by UPLOAD_DATE.
 */
class UploadDateSortListener extends SelectionAdapter
{
	final GridFsViewTab owner;
	final TableColumn column;
	UploadDateSortListener(GridFsViewTab owner, TableColumn column)
	{
		this.owner = owner;
		this.column = column;
	}
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// Each header listener differs only in the FileField it passes along with its own column.
		owner.sortByColumn(column, FileField.UPLOAD_DATE);
	}
}
