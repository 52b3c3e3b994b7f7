/*
 * Lets the user rename import tree nodes in place and notifies the tree view's listeners after
 * each edit.
 */
package t3.utils.export.collectionimport;

import t3.utils.TextUtils;
import t3.utils.widgets.TextCellEditingSupport;

public class NameEditingSupport extends TextCellEditingSupport {

	final ImportTreeView owner;

	public NameEditingSupport(ImportTreeView treeOwner) {
		super(treeOwner.viewer, treeOwner.viewer.getTree());
		this.owner = treeOwner;
	}

	@Override
	protected void setValue(Object element, Object value) {
		// Trims the input, and null becomes empty. Example: " sales " becomes "sales", while blank
		// input restores the original name.
		final String newName = TextUtils.nullToEmpty((String) value).trim();
		final ImportNode importNode = (ImportNode) element;
		if (!newName.isEmpty()) {
			importNode.setName(newName);
		}
		else {
			importNode.setName(importNode.getOriginalName());
		}
		// Listeners hear of the change before the viewer row is redrawn.
		owner.listeners.forEach(l -> l.nodeDataChanged(importNode));
		owner.viewer.update(element, null);
	}

	@Override
	protected Object getValue(Object element) {
		return ((ImportNode) element).getName();
	}
}
