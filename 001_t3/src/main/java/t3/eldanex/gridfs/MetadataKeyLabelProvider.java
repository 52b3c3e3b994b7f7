package t3.eldanex.gridfs;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.gridfs.GridFsFileInfo;

/**
 * Label provider for the column of one extra field of the files documents.
 */
class MetadataKeyLabelProvider extends ColumnLabelProvider
{
	final GridFsViewTab owner;
	final String key;
	MetadataKeyLabelProvider(GridFsViewTab owner, String key)
	{
		this.owner = owner;
		this.key = key;
	}
	@Override
	public String getText(Object element)
	{
		if (element instanceof GridFsFileInfo)
		{
			// The owner formats the extra field; a null result, such as a file without this key,
			// shows as an empty cell.
			String text = owner.formatCellValue(((GridFsFileInfo) element).getExtraField(key));
			return text == null ? "" : text; //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}
}
