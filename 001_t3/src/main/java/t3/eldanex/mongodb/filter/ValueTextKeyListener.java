package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import t3.utils.widgets.SwtHelper;

/**
 * Enter in the value text of a rule runs the query.
 */
class ValueTextKeyListener extends KeyAdapter {
	final ValueEditor editor;

	ValueTextKeyListener(ValueEditor editor) {
		this.editor = editor;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Enter runs the query through the editor's callbacks; other keys are left alone.
		if (SwtHelper.isEnterKey(e.keyCode)) {
			editor.callbacks.onRunRequested();
		}
	}
}
