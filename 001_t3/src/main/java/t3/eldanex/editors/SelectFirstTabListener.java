/*
 * Handles a link click by selecting the first tab when the editor sits directly in a CTabFolder;
 * with any other parent the click does nothing.
 */
package t3.eldanex.editors;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class SelectFirstTabListener extends SelectionAdapter {

	final ExportEditor owner;

	SelectFirstTabListener(ExportEditor owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Composite parent = owner.getParent();
		if (parent instanceof CTabFolder) {
			((CTabFolder)parent).setSelection(0);
		}
	}

}
