/*
 * Relays a context-menu selection to the owning dialog's format action, which validates the JSON
 * before reindenting it.
 */
package t3.utils.json;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FormatMenuListener extends SelectionAdapter {
	final EditorMenuListener menuListener;

	FormatMenuListener(EditorMenuListener menuListener) {
		this.menuListener = menuListener;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		menuListener.editorDialog.format();
	}
}
