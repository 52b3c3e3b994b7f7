package t3.utils.export.sqlopts;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Clears the same detail bit as TableDragFilter, but for a FieldSelectionPanel table.
 */
class ColumnDragFilter implements Listener {
  ColumnDragFilter(FieldSelectionPanel owner) {
    this.owner = owner;
  }

  // Clears the hot (hover) highlight flag before the item is erased.
  public void handleEvent(Event event) {
    event.detail &= ~0x20;
  }

  final FieldSelectionPanel owner;
}
