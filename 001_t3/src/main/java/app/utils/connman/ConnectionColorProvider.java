/*
 * Keeps each tree element's requested color, except that a ConnectionNode gets the highlight color
 * when the dialog has a store and that store allows the node's group.
 */
package app.utils.connman;

import org.eclipse.swt.graphics.Color;

class ConnectionColorProvider implements ConnectionColorizer {

	final Color highlight;
	final ConnectionDialogBase dialog;

	ConnectionColorProvider(final ConnectionDialogBase dialog, final Color highlight) {
		this.dialog = dialog;
		this.highlight = highlight;
	}

	@Override
	public Color getColor(final Object element, final Color requestedColor) {
		Color color = requestedColor;

		if (element instanceof ConnectionNode) {
			final var node = (ConnectionNode) element;
			// The store is checked for null because this provider can be asked for colors before
			// setStore has supplied one.
			if (dialog.store != null && dialog.store.isGroupAllowed(node)) {
				color = highlight;
			}
		}

		return color;
	}

}
