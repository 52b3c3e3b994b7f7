package t3.utils.export.sqlopts;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * This listener is registered for SWT.EraseItem on the mapping table. It only changes the event's
 * detail bits.
 */
class TableDragFilter implements Listener {
  TableDragFilter(ColumnMappingPanel owner) {
    this.owner = owner;
  }

  // Clears the hot (hover) highlight flag before the item is erased.
  public void handleEvent(Event event) {
    int c = 32;
    event.detail = event.detail & (~c);
  }

  final ColumnMappingPanel owner;
}
