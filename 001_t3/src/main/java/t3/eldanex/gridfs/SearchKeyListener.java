package t3.eldanex.gridfs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Enter in the search input runs the search; other keys go to the tab's shortcuts.
 */
class SearchKeyListener extends KeyAdapter
{
	final GridFsViewTab owner;
	SearchKeyListener(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public void keyPressed(KeyEvent e)
	{
		// Both Enter keys run the search and stop there; every other key goes to the shortcuts.
		if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR)
		{
			owner.onRemoveFailed();
			return;
		}
		owner.handleShortcut(e);
	}
}
