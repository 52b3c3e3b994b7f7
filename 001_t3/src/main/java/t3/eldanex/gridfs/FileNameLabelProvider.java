/*
 * Supplies the file-name column of a viewer. GridFsFileInfo elements show their name, any other
 * element shows empty text, and every row gets the owner's shared file icon.
 */
package t3.eldanex.gridfs;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.gridfs.GridFsFileInfo;

class FileNameLabelProvider extends ColumnLabelProvider
{
	final GridFsViewTab owner;

	FileNameLabelProvider(GridFsViewTab owner)
	{
		this.owner = owner;
	}

	@Override
	public String getText(Object element)
	{
		if (element instanceof GridFsFileInfo)
			return ((GridFsFileInfo) element).getName();
		return ""; //$NON-NLS-1$
	}

	@Override
	public Image getImage(Object element)
	{
		return owner.fileIcon;
	}
}
