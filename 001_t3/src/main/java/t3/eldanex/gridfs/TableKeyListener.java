package t3.eldanex.gridfs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * The keyboard shortcuts the table's menus and tool tips show: Delete removes, F2 renames, F3
 * views, Ctrl+S saves to disk, Ctrl+E edits meta data, Ctrl+O adds files, Ctrl+R runs the search
 * again and Ctrl+C copies; other keys go to the tab's shortcuts.
 */
class TableKeyListener extends KeyAdapter
{
	final GridFsViewTab owner;
	TableKeyListener(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public void keyPressed(KeyEvent e)
	{
		boolean mod1 = (e.stateMask & SWT.MOD1) != 0;
		if (e.keyCode == SWT.DEL)
			owner.removeSelectedFiles();
		else if (e.keyCode == SWT.F2)
			owner.editSelectedCell();
		else if (e.keyCode == SWT.F3)
			owner.viewSelectedFile();
		else if (mod1 && e.keyCode == 's')
			owner.saveSelectedToDisk();
		else if (mod1 && e.keyCode == 'e')
			owner.editMetaData();
		else if (mod1 && e.keyCode == 'o')
			owner.addFiles();
		else if (mod1 && e.keyCode == 'r')
			owner.onRemoveFailed();
		else if (mod1 && e.keyCode == 'c')
			owner.copySelectedValues();
		else
			owner.handleShortcut(e);
	}
}
