/*
 * Follows tab drags through filters on the whole display. A DragDetect on a draggable tab of this
 * manager's folders remembers that tab, and the next mouse-up drops it. The drop moves the tab
 * into the folder under the cursor, at the position of the tab there. When the cursor is over no
 * control of the application, the tab gets a new window at the cursor instead. dispose removes
 * both filters.
 */
package t3.utils.al.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import t3.utils.swt.dock.DockItem;
import t3.utils.swtutil.widgets.EditorContext;

/**
 * Drags the tabs of a {@link DockManager}: a tab dropped on a tab folder moves there, a tab
 * dropped outside the application's windows gets a window of its own.
 */
public class TabDragHandler implements Listener {
	private final DockManager manager;
	private final Display display;
	private DockItem dragged;

	TabDragHandler(DockManager manager) {
		this.manager = manager;
		// Display.getCurrent is null off the UI thread, so the handler must be created on it.
		this.display = Display.getCurrent();
		display.addFilter(SWT.DragDetect, this);
		display.addFilter(SWT.MouseUp, this);
	}

	@Override
	public void handleEvent(Event event) {
		// Filters see these events for every widget on the display, before the widget's own
		// listeners do.
		if (event.type == SWT.DragDetect) {
			startDrag(event);
		} else if (event.type == SWT.MouseUp && dragged != null) {
			drop();
		}
	}

	private void startDrag(Event event) {
		if (!(event.widget instanceof EditorContext)) {
			return;
		}
		EditorContext folder = (EditorContext) event.widget;
		// Folders of other managers are left to the handlers of those managers.
		if (folder.getGroup() != manager) {
			return;
		}
		CTabItem item = folder.getItem(new Point(event.x, event.y));
		if (item instanceof DockItem && ((DockItem) item).isDraggable()) {
			dragged = (DockItem) item;
			folder.setDragging(true);
		}
	}

	private void drop() {
		DockItem item = dragged;
		// Cleared first, so later mouse-ups do nothing even if the drop ends early.
		dragged = null;
		if (item.isDisposed()) {
			return;
		}
		EditorContext source = item.getFolder();
		source.setDragging(false);
		Point location = display.getCursorLocation();
		Control target = display.getCursorControl();
		while (target != null && !(target instanceof EditorContext)) {
			target = target.getParent();
		}
		if (target != null) {
			EditorContext folder = (EditorContext) target;
			CTabItem over = folder.getItem(folder.toControl(location));
			// A tab dropped past the last tab, or on the folder's empty area, goes to the end.
			int position = over == null ? folder.getItemCount() : folder.indexOf(over);
			// Dropping a tab on its own place changes nothing.
			if (folder != source || over != item) {
				manager.moveTab(item, folder, position);
			}
		} else if (display.getCursorControl() == null) {
			manager.detachTab(item, location);
		}
	}

	/** Stops following drags, when the manager's layout is disposed. */
	public void dispose() {
		if (!display.isDisposed()) {
			display.removeFilter(SWT.DragDetect, this);
			display.removeFilter(SWT.MouseUp, this);
		}
	}
}
