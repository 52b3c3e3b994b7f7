package t3.utils.gui.picker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hands a selection straight to the box model's reset.
 */
class DismissPopupListener extends SelectionAdapter {
  final PopupBox box;

  DismissPopupListener(PopupBox box) {
    this.box = box;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    box.model.reset();
  }
}
