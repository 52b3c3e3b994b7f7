/*
 * Brings the owning manager's application window to the front whenever a control that this
 * listener is attached to gains focus.
 */
package t3.eldanex.function;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ActivateOnFocusListener
extends FocusAdapter
{
  final StoredFunctionManager panel;

  ActivateOnFocusListener( StoredFunctionManager panel )
  {
    this.panel = panel;
  }



  @Override
  public void focusGained( FocusEvent event )
  {
    panel.activateWindow();
  }
}
