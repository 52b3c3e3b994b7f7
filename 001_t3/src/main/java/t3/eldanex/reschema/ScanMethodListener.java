/*
 * Runs the scan-method action when the "Change scan method" item of the source panel's popup menu
 * is selected.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScanMethodListener extends SelectionAdapter {

	final Runnable scanMethodAction;
	final SourcePanel panel;


	ScanMethodListener( SourcePanel panel, Runnable scanMethodAction ) {
		this.panel = panel;
		this.scanMethodAction = scanMethodAction;
	}


	@Override
	public void widgetSelected( SelectionEvent e ) {
		scanMethodAction.run();
	}
}
