package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves the selected mapping up when its toolbar item is clicked.
 */
class MoveUpListener extends SelectionAdapter {

	final ExportEditor owner;


	MoveUpListener(ExportEditor exportEditor) {
		owner = exportEditor;
	}


	@Override
	public void widgetSelected(SelectionEvent e) {
		// moveUp() expects a single mapping that is not first; the item should be enabled only
		// when canMoveUp() holds.
		owner.mappingActions.moveUp();
	}

}
