/*
 * Relays a context-menu selection to the owning dialog's line-comment toggle, reaching the dialog
 * through the stored menu listener.
 */
package t3.utils.json;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CommentMenuListener extends SelectionAdapter {
	final EditorMenuListener menuListener;

	CommentMenuListener(EditorMenuListener menuListener) {
		this.menuListener = menuListener;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		menuListener.editorDialog.commentLine();
	}
}
