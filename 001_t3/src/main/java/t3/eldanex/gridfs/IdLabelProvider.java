/*
 * Gives the ID column the text the owning tab's cellText builds for FileField.ID, and an empty
 * string for rows that are not GridFS file infos.
 */
package t3.eldanex.gridfs;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.gridfs.FileField;
import t3.utils.gridfs.GridFsFileInfo;

/**
 * Label provider for the ID column.
 */
class IdLabelProvider extends ColumnLabelProvider
{
	final GridFsViewTab owner;
	IdLabelProvider(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public String getText(Object element)
	{
		if (element instanceof GridFsFileInfo)
			return owner.cellText((GridFsFileInfo) element, FileField.ID);
		return ""; //$NON-NLS-1$
	}
}
