package t3.utils.gui.picker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Opens the menu of its box below the menu button when the button is selected.
 */
class ShowPopupListener extends SelectionAdapter {
  final PopupBox box;

  ShowPopupListener(PopupBox box) {
    this.box = box;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The menu is only shown when the model gave one; it is placed directly below the menu
    // button, whose bounds are relative to its parent and so converted to display coordinates.
    if (box.menu == null) {
      return;
    }
    final Rectangle bounds = box.menuButton.getBounds();
    Point location = box.menuButton.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
    box.menu.setLocation(location);
    box.menu.setVisible(true);
  }
}
