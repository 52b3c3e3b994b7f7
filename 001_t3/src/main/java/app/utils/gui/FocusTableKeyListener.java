/*
 * This is the filter field's side of the shortcut: Mod1+F sends focus back to the view's table and
 * consumes the key. Together with FocusFilterKeyListener, the shortcut switches between the field
 * and the table.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class FocusTableKeyListener extends KeyAdapter {

	final FilterableTableComposite    view;

	FocusTableKeyListener(FilterableTableComposite view) {
		this.view = view;
	}

    @Override
	public void keyPressed(final KeyEvent event) {
		if (event.keyCode == 'f' && (event.stateMask & SWT.MOD1) > 0) {
			event.doit = false;
			this.view.table.setFocus();
		}
	}

} //class FocusTableKeyListener
