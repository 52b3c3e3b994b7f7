package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

import t3.utils.widgets.SwtHelper;

/**
 * Paints a dashed, dark gray rounded border inside the control.
 */
public class ControlBorderPainter
implements PaintListener
{
  private Control control;

  /**
   * Construct this on the control for which you expect a border. 
   */
  public ControlBorderPainter(Control c)
  {
    control = c;
  }

  @Override
  public void paintControl(PaintEvent e)
  {
    Point pt = control.getSize();
    int inset = SwtHelper.scaleX(3);
    
    e.gc.setLineStyle(SWT.LINE_DASH);
    e.gc.setForeground(control.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
    // Fills the whole area in the background color first, then draws the dashed frame on top.
    e.gc.fillRectangle(0,0,pt.x,pt.y);
    // The rectangle is inset 3 scaled pixels on each side; the extra -1 keeps the right and bottom
    // edges inside the control.
    e.gc.drawRoundRectangle(inset,inset,pt.x-2*inset-1,pt.y-2*inset-1,2*inset,2*inset);
  }
}
