package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a column mapping beside the selected mapping when its toolbar item is clicked.
 */
class AddSiblingListener extends SelectionAdapter {

	final ExportEditor owner;


	AddSiblingListener(ExportEditor exportEditor) {
		owner = exportEditor;
	}


	@Override
	public void widgetSelected(SelectionEvent e) {
		// Adds beside, not under, the selected mapping; AddChildMappingListener adds a child
		// instead.
		owner.mappingActions.addSibling();
	}

}
