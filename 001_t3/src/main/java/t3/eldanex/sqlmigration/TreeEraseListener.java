package t3.eldanex.sqlmigration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Row painter of the dataset tree under a custom theme on Windows: it fills selected cells with
 * the selection colours itself and draws no hover effect.
 */
class TreeEraseListener implements Listener
{
  final DatasetTree owner;

  TreeEraseListener(DatasetTree owner)
  {
    this.owner = owner;
  }

  @Override
  public void handleEvent(Event event)
  {
    // Clearing HOT stops the native hover highlight on every row, selected or not.
    event.detail &= ~SWT.HOT;
    if ((event.detail & SWT.SELECTED) != 0)
    {
      GC gc = event.gc;
      // The foreground is set too, so text drawn later in this cell uses the selection text
      // colour.
      gc.setForeground(owner.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
      gc.setBackground(owner.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
      gc.fillRectangle(event.getBounds());
      // Clearing SELECTED stops the native highlight from drawing over this fill.
      event.detail &= ~SWT.SELECTED;
    }
  }
}
