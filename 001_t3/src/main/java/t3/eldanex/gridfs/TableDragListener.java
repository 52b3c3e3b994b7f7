/*
 * Lets the table's selected GridFS files be dragged out as text. A drag with no selection is
 * cancelled, and the data is built only when text is the requested type.
 */
package t3.eldanex.gridfs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.gridfs.GridFsFileInfo;

/**
 * Dragging selected files out of the table carries their names as text, one per line.
 */
class TableDragListener extends DragSourceAdapter
{
	final GridFsViewTab owner;
	TableDragListener(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public void dragStart(DragSourceEvent event)
	{
		event.doit = owner.table.getSelectionCount() > 0;
	}
	@Override
	public void dragSetData(DragSourceEvent event)
	{
		if (!TextTransfer.getInstance().isSupportedType(event.dataType))
			return;
		List<String> names = new ArrayList<>();
		for (TableItem item : owner.table.getSelection())
		{
			if (item.getData() instanceof GridFsFileInfo)
				names.add(((GridFsFileInfo) item.getData()).getName());
		}
		// Rows whose data is not a file info are skipped. Names are joined by the platform line
		// separator, so files a.txt and b.png give a.txt, a line break, then b.png.
		event.data = String.join(System.lineSeparator(), names);
	}
}
