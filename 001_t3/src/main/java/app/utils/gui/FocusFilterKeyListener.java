/*
 * In the table, Mod1+F (Command on macOS, Ctrl elsewhere) moves focus to the view's filter field
 * when one exists. The keystroke is consumed either way.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import t3.utils.widgets.SwtHelper;

class FocusFilterKeyListener extends KeyAdapter {

	final FilterableTableComposite    view;

	FocusFilterKeyListener(FilterableTableComposite view) {
		this.view = view;
	}

    @Override
	public void keyPressed(final KeyEvent event) {
		if (event.keyCode == 'f' && (event.stateMask & SWT.MOD1) > 0) {
			event.doit = false;
			if (!SwtHelper.isWidgetNullOrDisposed(this.view.filter)) {
				this.view.filter.setFocus();
			}
		}
	}

} //class FocusFilterKeyListener
