/*
 * Lets the user drag the selected connection-tree nodes. A drag starts only when the dialog has a
 * selection. The dragged data is the nodes' ids joined by newlines, which ConnectionDropTarget
 * splits back into ids.
 */
package app.utils.connman;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

/**
 * Drags the selected nodes of the connection tree as text: their ids, one per line.
 */
class ConnectionDragSource extends DragSourceAdapter {

	final ConnectionDialogBase dialog;

	ConnectionDragSource(final ConnectionDialogBase dialog) {
		this.dialog = dialog;
	}

	@Override
	public void dragStart(final DragSourceEvent event) {
		// An empty selection cancels the drag because doit is cleared.
		event.doit = !dialog.getSelectedConnections().isEmpty();
	}

	@Override
	public void dragSetData(final DragSourceEvent event) {
		if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
			List selected = dialog.getSelectedConnections();
			event.data = ((List<ConnectionNode>) selected).stream()
					.map(c -> c.getId().toString())
					.collect(Collectors.joining("\n"));
		}
	}
}
