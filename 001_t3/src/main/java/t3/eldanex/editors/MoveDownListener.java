package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves the selected mapping down when its toolbar item is clicked.
 */
class MoveDownListener extends SelectionAdapter {

	final ExportEditor owner;


	MoveDownListener(ExportEditor exportEditor) {
		owner = exportEditor;
	}


	@Override
	public void widgetSelected(SelectionEvent e) {
		// moveDown() expects a single mapping that is not last; the item should be enabled only
		// when canMoveDown() holds.
		owner.mappingActions.moveDown();
	}

}
