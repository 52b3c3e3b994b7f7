package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * This forwards the menu selection to the view's change-source action.
 */
class ChangeFieldSourceListener extends SelectionAdapter {

	final ReschemaView view;


	ChangeFieldSourceListener( ReschemaView view ) {
		this.view = view;
	}


	@Override
	public void widgetSelected( SelectionEvent e ) {
		view.changeSourceField();
	}

}
