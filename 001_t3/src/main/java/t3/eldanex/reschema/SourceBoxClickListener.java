/*
 * Runs the given action on each mouse press over the change box of a source panel.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class SourceBoxClickListener extends MouseAdapter {

	final Runnable action;
	final SourcePanel panel;


	SourceBoxClickListener( SourcePanel panel, Runnable action ) {
		this.panel = panel;
		this.action = action;
	}


	@Override
	public void mouseDown( MouseEvent e ) {
		action.run();
	}
}
