package app.utils.docsview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import app.utils.gui.ColorUtils;

/**
 * Allows us to do custom painting on the viewer.
 */
class SelectionPainter implements Listener {

  final DocumentTreeView owner;

  SelectionPainter(DocumentTreeView owner) {
    this.owner = owner;
  }

  @Override
  public void handleEvent(Event event) {
    // Custom painting happens only while find highlighting is active; otherwise native drawing is
    // left alone.
    if (owner.findBar.isHighlightActive()) {
      // disallow the native selection box, paint the highlight colors instead
      event.detail &= ~SWT.HOT;
      if ((event.detail & SWT.SELECTED) == 0) {
        return;
      }
      GC gc = event.gc;
      gc.setForeground(ColorUtils.highlightForeground());
      gc.setBackground(ColorUtils.highlightBackground());
      Rectangle bounds = event.getBounds();
      // The fill starts one pixel higher so the highlight covers the row's top edge.
      gc.fillRectangle(bounds.x, bounds.y - 1, bounds.width, bounds.height);
      // Clearing SELECTED stops the native selection color from painting over the custom fill.
      event.detail &= ~SWT.SELECTED;
    }
  }

}
