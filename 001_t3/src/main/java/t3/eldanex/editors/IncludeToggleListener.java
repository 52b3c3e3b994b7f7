package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Includes or excludes the selected mappings when the check toolbar item is clicked; the item then shows the state of the selection again.
 */
class IncludeToggleListener extends SelectionAdapter {

	final ExportEditor owner;


	IncludeToggleListener(ExportEditor exportEditor) {
		owner = exportEditor;
	}


	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.mappingActions.toggleInclude();
		// toggleInclude() only changes the hidden flags, so the check item is updated afterwards
		// to match the new state.
		owner.updateToolbarState();
	}

}
