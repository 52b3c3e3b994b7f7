/*
 * Builds small borderless tooltip-style popup shells that hold a read-only wrapping StyledText,
 * then moves them to fit on the monitor under a given point. The shell and its text both close the
 * popup on a click. When registration is requested they also close it on focus loss. Also holds
 * helpers for finding the popup's text widget, laying out numbered link lists and building
 * zero-spacing grid layouts.
 */
package app.utils.gui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public class PopupUtils
{
  public static final int PADDING = 16;

  /**
   * setSize gives a scaled start size, but pack(true) then resizes the shell to its layout's
   * preferred size. The final width therefore follows the text widget's width hint when setWidth
   * is true.
   */
  private static Shell createPopupShell(Shell parent, int x, int y, int w, int h, boolean setWidth, String text, boolean register)
  {
    Display display = parent.getDisplay();

    Shell shell = new Shell(parent,SWT.NO_TRIM |
                                   SWT.TOOL);
    shell.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
    shell.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
    shell.setLayout(LayoutBuilder.create().numColumns(1).equalWidth(false).build());
    shell.setSize(SwtHelper.scaleX(w),SwtHelper.scaleY(h));
    shell.addMouseListener(new PopupMouseListener(shell,parent));
    // Without register the popup only closes on a click on the shell or its text, not on focus
    // loss.
    if(register) shell.addFocusListener(new PopupFocusListener(shell,parent));
    shell.setLocation(x,y);

    StyledText textWidget = new StyledText(shell,SWT.WRAP);
    textWidget.setEditable(false);
    
    // we don't want a caret here
    textWidget.setCaret(null);
    textWidget.setText(text);
    textWidget.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
    textWidget.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
    textWidget.setLayoutData(LayoutDataBuilder.create().align(SWT.LEFT,SWT.FILL).hint(setWidth ? w : -1,-1).span(1,1).grab(true,true).build());
    // The text widget covers most of the shell, so it needs its own listeners for clicks to close
    // the popup.
    textWidget.addMouseListener(new TextMouseListener(shell,parent));
    if(register) textWidget.addFocusListener(new TextFocusListener(shell,parent));

    shell.pack(true);
    return shell;
  }

  /**
   * Tries four placements around p in order: right-below, left-below, right-above, left-above.
   * Each is accepted if a test corner lies on p's monitor. If p is on no monitor, or nothing fits,
   * the popup stays where createPopupShell put it.
   */
  public static void positionPopup(Shell popup, Point p, int xOffset, int yOffset)
  {
    Monitor monitor = null;
    Monitor[] monitors = popup.getDisplay().getMonitors();
    for(int i = 0; i < monitors.length; ++i) if(monitors[i].getBounds().contains(p))
    {
      monitor = monitors[i];
      break;
    }
    if(null == monitor) return;

    xOffset = SwtHelper.scaleX(xOffset);
    // Both offsets are scaled with scaleX.
    yOffset = SwtHelper.scaleX(yOffset);
    //
    // 0) This finds the monitor for the passed point- this is done so that the
    // popup will always be positioned within the same monitor that the component
    // you are working with is positioned.
    //
    int width = popup.getBounds().width;
    int height = popup.getBounds().height;
    
    //
    //  1) First try to put it at the bottom right
    Point tr = new Point(p.x + yOffset,p.y);
    // For example, p=(100,200), a scaled yOffset of 50, and a 300x80 popup give tr=(150,200) and
    // br=(450,280). The popup goes to (150,200) if the monitor contains (450,280).
    Point br = new Point(tr.x + width,tr.y + height);
    
    if(monitor.getBounds().contains(br))
    {
      popup.setLocation(tr);
      return;
    }
   
    //
    //  2) If that doesn't work, try the bottom left
    Point bl = new Point(p.x - xOffset,p.y+height);
    // tl works out to (p.x - xOffset - width, p.y), and the tested point bl is the lower right
    // corner of a popup placed there.
    Point tl = new Point(bl.x - width,bl.y - height);
    if(monitor.getBounds().contains(bl))
    {
      popup.setLocation(tl);
      return;
    }

    //
    //  3) If that doesn't work, try the top right
    tr = new Point(p.x + yOffset,p.y - height);
    // Above the point: the tested br is the popup's upper right corner.
    br = new Point(tr.x + width, tr.y);
    if(monitor.getBounds().contains(br))
    {
      popup.setLocation(tr);
      return;
    }
    
    //
    //  4) If that doesn't work, try the top left
    tl = new Point(p.x - width - xOffset,p.y - height);
    // Last attempt tests the upper left corner of a popup fully above and left of the point.
    if(monitor.getBounds().contains(tl))
    {
      popup.setLocation(tl);
    }
  }

  public static Shell showPopupAtControl(Shell parent, String message, int w, int h, Control control)
  {
    Rectangle cb = control.getBounds();
    // Control locations are relative to the parent, so the parent's toDisplay converts them to
    // screen coordinates.
    Point p = control.getParent().toDisplay(control.getLocation());
    Shell popup = createPopupShell(parent, p.x, p.y,w,h,true,message,true);
    // The control width goes in as yOffset, which steps 1 and 3 add to x, so those placements
    // start one control width to the right of the control's left edge.
    positionPopup(popup,p,0,cb.width);
    return popup;
  }

  public static Shell showPopupAtPoint(Shell parent, String message, int w, int h, boolean setWidth, Point p, boolean register)
  {
    Shell popup = createPopupShell(parent,p.x,p.y,w,h,setWidth,message,register);
    positionPopup(popup,p,0,0);
    return popup;
  }
  
  /**
   * Returns the first direct StyledText child, which for shells built here is the popup's text.
   * Returns null when the shell is null, disposed or has none.
   */
  public static StyledText findStyledText(Shell parent)
  {
    if(SwtHelper.isWidgetNullOrDisposed(parent)) return null;
    for(Control c: parent.getChildren())
    if(c instanceof StyledText) return (StyledText)c;
    return null;
  }

  /**
   * Adds a two-column grid indented by 20 with one "n." label and one wrapping Link per line,
   * numbered from 1. An empty list leaves an empty composite.
   */
  public static void addNumberedLinks(Composite parent, List<String> lines)
  {
    Composite comp = new Composite(parent,SWT.NONE);
    comp.setLayoutData(LayoutDataBuilder.createDefault().align(SWT.FILL,SWT.BEGINNING).grab(true,false).indent(20,0).build());
    comp.setLayout(LayoutBuilder.createDefault().numColumns(2).build());
    for(int i = 0; i < lines.size(); ++i)
    {
      String line = lines.get(i);
      int count = i+1;
      Label nrLabel = new Label(comp,SWT.WRAP);
      nrLabel.setText(count + ".");
      nrLabel.setLayoutData(LayoutDataBuilder.createDefault().align(SWT.FILL,SWT.BEGINNING).build());

      Link lbl = new Link(comp,SWT.WRAP);
      lbl.setText(line);
      lbl.setLayoutData(LayoutDataBuilder.createDefault().align(SWT.FILL,SWT.BEGINNING).grab(true,false).build());
      SwtHelper.addLinkListener(lbl);
    }
  }
  
  /**
   * One-row-style grid with unequal column widths and no spacing or margins.
   */
  public static GridLayout createGridLayout(int columns)
  {
    return LayoutBuilder.create().numColumns(columns).equalWidth(false).spacing(0,0).margins(0,0,0,0).build();
  }

}
