/*
 * Handles clicks on one column header by cycling its sort order and re-sorting, queued with
 * asyncExec to run after the current event. Clicks made with Ctrl held are ignored.
 */
package t3.f.scheduling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;

class SortColumnListener extends SelectionAdapter {

	final ScheduledServerTasksTab tab;
	final TableColumn column;

	SortColumnListener(ScheduledServerTasksTab tab, TableColumn column) {
		this.tab = tab;
		this.column = column;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		if ((e.stateMask & SWT.CTRL) == 0) {
			Display.getCurrent().asyncExec(() -> {
				TableColumn sortColumn = column;

				tab.cycleSortOrder(sortColumn);
				tab.applySort(sortColumn);
			});
		}
	}
}
