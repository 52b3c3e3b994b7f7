/*
 * Implements TextAccessor for Combo controls by casting each Control to Combo. setText selects an
 * existing item when the text matches one, else sets the edit text directly.
 */
package app.utils.gui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;

public class ComboAccessor
implements TextAccessor
{

  @Override
  public String getText(Control c) { return ((Combo)c).getText(); }

  @Override
  public Point getSelection(Control c) { return ((Combo)c).getSelection(); }

  @Override
  public void setText(Control c, String text)
  {
    Combo cb = (Combo)c;
    // indexOf gives the first item equal to the text, or -1 when none matches.
    int index = cb.indexOf(text);
    if(index != -1) cb.select(index);
    else cb.setText(text);
  }

  @Override
  public void setSelection(Control c, int start, int end)
  { ((Combo)c).setSelection(new Point(start,end)); }
}
