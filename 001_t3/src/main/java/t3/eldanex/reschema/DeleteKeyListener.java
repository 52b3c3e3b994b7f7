/*
 * Removes the editor's selected units when the Delete key is pressed in the control this listener
 * is attached to; other keys are ignored.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class DeleteKeyListener extends KeyAdapter{
	
	final ReschemaEditor tab;
	
	DeleteKeyListener(ReschemaEditor tab){
		this.tab = tab;
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
        if (e.keyCode==SWT.DEL)
            tab.removeSelectedUnits();
	}
}
