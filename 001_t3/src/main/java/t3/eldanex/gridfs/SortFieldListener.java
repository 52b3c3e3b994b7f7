package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import t3.utils.gridfs.FileField;

/**
 * The sort combo picks the field the server sorts the files by (none for the first entry), then
 * the search runs again.
 */
class SortFieldListener extends SelectionAdapter
{
	/** The fields in the order of the combo entries after "No Sort". */
	private static final FileField[] FIELDS = {FileField.NAME, FileField.SIZE, FileField.ID, FileField.TYPE, FileField.UPLOAD_DATE, FileField.MD5};

	final GridFsViewTab owner;
	final Combo combo;
	SortFieldListener(GridFsViewTab owner, Combo combo)
	{
		this.owner = owner;
		this.combo = combo;
	}
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		int index = combo.getSelectionIndex();
		// Index 0 is "No Sort" and -1 is no selection; both clear the sort field. Index 3, for
		// example, maps to FIELDS[2], which is ID.
		owner.sortField = index > 0 ? FIELDS[index - 1] : null;
		owner.fireStateChanged();
		// The state change is announced before the search runs again.
		owner.onRemoveFailed();
	}
}
