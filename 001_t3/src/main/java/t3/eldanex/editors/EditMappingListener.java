package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Starts editing the selected mapping when the Edit toolbar item is clicked.
 */
class EditMappingListener extends SelectionAdapter {

	final ExportEditor owner;


	EditMappingListener(ExportEditor exportEditor) {
		owner = exportEditor;
	}


	@Override
	public void widgetSelected(SelectionEvent e) {
		// edit() does not check the selection itself, so the item should only be enabled while
		// canEdit() holds.
		owner.mappingActions.edit();
	}

}
