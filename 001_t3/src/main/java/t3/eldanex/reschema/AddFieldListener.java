package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * This forwards the menu selection to the view's addTargetField.
 */
class AddFieldListener extends SelectionAdapter {

	final ReschemaView view;

	
	AddFieldListener( ReschemaView view ) {
		this.view = view;
	}


	/**
	 * Any selection adds a target field; the event details are not read.
	 */
	@Override
	public void widgetSelected( SelectionEvent e ) {
		view.addTargetField();
	}

}
