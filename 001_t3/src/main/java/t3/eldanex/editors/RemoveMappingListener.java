package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected mappings when the Remove toolbar item is clicked.
 */
class RemoveMappingListener extends SelectionAdapter {

	final ExportEditor owner;


	RemoveMappingListener(ExportEditor exportEditor) {
		owner = exportEditor;
	}


	@Override
	public void widgetSelected(SelectionEvent e) {
		// remove() skips root mappings and refreshes the tree; the toolbar state is not updated
		// here.
		owner.mappingActions.remove();
	}

}
