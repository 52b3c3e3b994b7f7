/*
 * Runs the copy-path action when the "Copy source path" item of the source panel's popup menu is
 * selected.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyPathListener extends SelectionAdapter {

	final Runnable copyPathAction;
	final SourcePanel panel;


	CopyPathListener( SourcePanel panel, Runnable copyPathAction ) {
		this.panel = panel;
		this.copyPathAction = copyPathAction;
	}


	@Override
	public void widgetSelected( SelectionEvent e ) {
		copyPathAction.run();
	}
}
