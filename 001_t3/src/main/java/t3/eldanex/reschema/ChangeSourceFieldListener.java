package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * This forwards the menu selection to the view's change-source action.
 */
class ChangeSourceFieldListener extends SelectionAdapter {

	final ReschemaView view;


	ChangeSourceFieldListener( ReschemaView view ) {
		this.view = view;
	}


	/**
	 * Shares changeSourceField with ChangeSourceAdapter, so both entry points behave alike.
	 */
	@Override
	public void widgetSelected( SelectionEvent e ) {
		view.changeSourceField();
	}

}
