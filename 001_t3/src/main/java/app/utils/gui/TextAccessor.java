/*
 * Lets callers read and write the text and selection of different control types through one
 * interface; each implementation casts the Control to its own widget type.
 */
package app.utils.gui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * Abstract methods for text controls.
 */
public interface TextAccessor
{
  public String getText(Control c);

  public Point getSelection(Control c);

  public void setText(Control c, String text);

  public void setSelection(Control c, int start, int end);
}
