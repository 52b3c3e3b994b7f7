/*
 * Mod1+A, matched on either case of the key code, selects every row of the owner's table. The
 * event is marked consumed so that the keystroke goes no further.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.pmw.tinylog.Logger;

class SelectAllKeyListener extends KeyAdapter {

	final FilterableTableComposite    owner;

	SelectAllKeyListener(FilterableTableComposite owner) {
		this.owner = owner;
	}

    @Override
    public void keyPressed(KeyEvent event) {
        if ((event.stateMask & SWT.MOD1) > 0 &&
            (event.keyCode == 'A' ||
            event.keyCode == 'a'))
        {
    		Logger.debug("Select all");
			this.owner.table.selectAll();
    		event.doit = false;
        }
    }

} //class SelectAllKeyListener
