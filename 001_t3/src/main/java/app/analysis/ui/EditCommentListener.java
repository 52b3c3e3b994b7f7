/*
 * Menu action that passes the node captured when the context menu was built to the panel's
 * actions.editComment. The node is cast to AnalysisNode only when the entry is chosen.
 */
package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.analysis.model.AnalysisNode;

class EditCommentListener extends SelectionAdapter {
	EditCommentListener(ContextMenuListener contextMenuListener, Object userData) {
		this.outerMenu = contextMenuListener;
		this.userData = userData;
	}

	final ContextMenuListener outerMenu;

	final Object userData;

	@Override
	public void widgetSelected(SelectionEvent e) {
		outerMenu.outer.actions.editComment((AnalysisNode)userData);
	}
}
