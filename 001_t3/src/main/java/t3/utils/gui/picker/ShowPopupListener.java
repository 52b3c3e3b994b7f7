package t3.utils.gui.picker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Opens the popup shell of its box below the anchor control when the anchor is selected.
 */
class ShowPopupListener extends SelectionAdapter {
  final PopupBox box;

  ShowPopupListener(PopupBox box) {
    this.box = box;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The popup is only shown when there is content for the anchor's shell; it is placed
    // directly below the anchor control
    if (box.target.createPopupContent(box.anchorControl.getParent().getShell()).isEmpty()) {
      return;
    }
    final Rectangle bounds = box.anchorControl.getBounds();
    Point location = new Point(bounds.x, bounds.y);
    // Anchor bounds are relative to its parent, so they are converted to display coordinates
    // before the shell is placed.
    location = box.anchorControl.getParent().toDisplay(location);
    // Adding the anchor height puts the popup's top edge at the anchor's bottom edge.
    box.popupShell.setLocation(location.x, location.y + bounds.height);
    box.popupShell.setVisible(true);
  }
}
