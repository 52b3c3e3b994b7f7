/*
 * Gives the MD5 column the text the owning tab's cellText builds for FileField.MD5, and an empty
 * string for rows that are not GridFS file infos.
 */
package t3.eldanex.gridfs;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.gridfs.FileField;
import t3.utils.gridfs.GridFsFileInfo;

/**
 * Label provider for the MD5 column.
 */
class Md5LabelProvider extends ColumnLabelProvider
{
	final GridFsViewTab owner;
	Md5LabelProvider(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public String getText(Object element)
	{
		if (element instanceof GridFsFileInfo)
			return owner.cellText((GridFsFileInfo) element, FileField.MD5);
		return ""; //$NON-NLS-1$
	}
}
