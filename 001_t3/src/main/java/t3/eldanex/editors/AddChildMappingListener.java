package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a column mapping to the selected mapping when its toolbar item is clicked.
 */
class AddChildMappingListener extends SelectionAdapter {

	final ExportEditor owner;


	AddChildMappingListener(ExportEditor exportEditor) {
		owner = exportEditor;
	}


	@Override
	public void widgetSelected(SelectionEvent e) {
		// Adds the column under the selected mapping; AddSiblingListener adds it beside instead.
		owner.mappingActions.addChild();
	}

}
