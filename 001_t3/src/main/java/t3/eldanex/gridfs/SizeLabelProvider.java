/*
 * Gives the size column the text the owning tab's cellText builds for FileField.SIZE, and an empty
 * string for rows that are not GridFS file infos.
 */
package t3.eldanex.gridfs;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.gridfs.FileField;
import t3.utils.gridfs.GridFsFileInfo;

/**
 * Label provider for the SIZE column.
 */
class SizeLabelProvider extends ColumnLabelProvider
{
	final GridFsViewTab owner;
	SizeLabelProvider(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public String getText(Object element)
	{
		if (element instanceof GridFsFileInfo)
			return owner.cellText((GridFsFileInfo) element, FileField.SIZE);
		return ""; //$NON-NLS-1$
	}
}
