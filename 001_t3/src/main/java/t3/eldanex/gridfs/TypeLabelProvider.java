/*
 * Gives the content type column the owning tab's cellText for FileField.TYPE and shows a null
 * result as an empty string. Rows that are not GridFS file infos are empty too.
 */
package t3.eldanex.gridfs;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.gridfs.FileField;
import t3.utils.gridfs.GridFsFileInfo;

/**
 * Label provider for the content type column.
 */
class TypeLabelProvider extends ColumnLabelProvider
{
	final GridFsViewTab owner;
	TypeLabelProvider(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public String getText(Object element)
	{
		if (element instanceof GridFsFileInfo)
		{
			String text = owner.cellText((GridFsFileInfo) element, FileField.TYPE);
			return text == null ? "" : text; //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}
}
