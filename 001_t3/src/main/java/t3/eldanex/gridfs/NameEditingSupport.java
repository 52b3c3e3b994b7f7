/*
 * Lets the name cell of a GridFS file row be edited in place, and passes a changed name to the
 * tab's renameFile.
 */
package t3.eldanex.gridfs;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

import t3.utils.gridfs.GridFsFileInfo;

/**
 * Edits a file's name in the table; a changed name renames the file in the bucket.
 */
class NameEditingSupport extends EditingSupport
{
	final GridFsViewTab owner;
	private final CellEditor editor;
	NameEditingSupport(GridFsViewTab owner, TableViewer viewer)
	{
		super((ColumnViewer) viewer);
		this.owner = owner;
		// One text editor on the viewer's table serves every row.
		this.editor = new TextCellEditor(viewer.getTable());
	}
	@Override
	protected CellEditor getCellEditor(Object element)
	{
		return editor;
	}
	@Override
	protected boolean canEdit(Object element)
	{
		return element instanceof GridFsFileInfo;
	}
	@Override
	protected Object getValue(Object element)
	{
		String name = ((GridFsFileInfo) element).getName();
		// Editing a file that has no name starts from an empty text.
		return name == null ? "" : name; //$NON-NLS-1$
	}
	@Override
	protected void setValue(Object element, Object value)
	{
		GridFsFileInfo info = (GridFsFileInfo) element;
		String newName = String.valueOf(value);
		// Confirming the unchanged name does nothing, so no rename reaches the tab.
		if (!newName.equals(info.getName()))
			owner.renameFile(info, newName);
	}
}
